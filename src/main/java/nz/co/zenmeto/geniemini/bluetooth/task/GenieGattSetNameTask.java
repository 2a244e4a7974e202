package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.utils.ByteUtils;

/**
 * GenieGattSetNameTask
 * 
 * Sends a name to genie.
 *
 */
public class GenieGattSetNameTask extends GenieGattWriteCharacteristicTask implements GenieGattTask.Performable {

	String mName;
	
	private static final int MAX_NAME_LENGTH = 14; // Name occupies bytes 3 - 16
	
	/**
	 * The name must not be null, because generateData() reads its length.
	 */
	public GenieGattSetNameTask(String name) {
		super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);
		mName = name;
		generateData();
	}
	
	/**
	 * @see nz.co.zenmeto.geniemini.bluetooth.task.GenieGattWriteCharacteristicTask#generateData()
	 * 
	 * Contains the logic for generating the data that is used by the write characteristic task.
	 */
	@Override
	protected void generateData() {
		// This is a fixed 20-byte packet. Names longer than 14 characters are cut off, and shorter
		// ones are zero-padded. For example, "Genie" fills bytes 3-7, and bytes 8-16 are zero.
		byte[] value = new byte[20];
		
		value[0] = 0x01;						//Byte 0  - Constant.
		value[1] = ByteUtils.intToByte(0x1A);	//Byte 1  - Opcode: Set Name
		value[2] = 0x00;						//Byte 2  - Spare

		for (int i=0; i<MAX_NAME_LENGTH; i++) {
			if (i < mName.length() && i < MAX_NAME_LENGTH) {
				// Each char is cast to byte, so only its low 8 bits are sent.
				value[3 + i] = (byte) mName.charAt(i);
			} else {
				value[3 + i] = 0;
			}
		}
		
		// Bytes 17-19 stay zero, so the name field is always followed by zeros.
		value[17] = 0x00;
		value[18] = 0x00;
		value[19] = 0x00;
		
		mValue = value;
	}

	@Override
	public boolean performTask(GenieMini genie) {
		Log.i(TAG, "Set Name Task");
		boolean result = genie.getGenieConnectionHelper().writeDataData(mValue);
		
		if (!result) {
			Log.e(TAG, "Failed to update Name");
		}
		
		return result;
	}

    /**
     * Return false to say the task should not go and be executed.
     * @return true if can go and execute task
     */
    @Override
    public boolean canExecuteTask() {
        return !GenieService.getInstance().isFirmwareUpdating();
    }
}
