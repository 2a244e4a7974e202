package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.utils.ByteUtils;

/**
 * Restarts the device into DFU mode through the hardware service characteristic, as part of a
 * firmware update.
 */
public class GenieGattResetGenieTask extends GenieGattWriteCharacteristicTask implements GenieGattTask.Performable {

	public GenieGattResetGenieTask() {
		super(GenieConstants.GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID);
		generateData();
	}

	@Override
	protected void generateData() {
        Log.i(TAG, "GenieFirmwareUpdateHelper: Reset Genie Task");
		byte[] value = new byte[9];		
		
		value[0] = 0x01;						//Byte 0  - Constant.
		value[1] = ByteUtils.intToByte(0x11);	//Byte 1  - Opcode: Reset Genie
		value[2] = 0x00;						//Byte 2  - spare
		value[3] = 0x00;						//Byte 3  - spare
		value[4] = 0x00;						//Byte 4  - spare
		value[5] = 0x00;						//Byte 5  - spare
		value[6] = 0x00;						//Byte 6  - spare
		value[7] = 0x00;                        //Byte 7  - spare
		// This byte set to 0x01 requests a restart into DFU mode, not a plain reset.
		value[8] = 0x01;                        //Byte 8  - DFU Mode
		
		mValue = value;
	}

	@Override
	public boolean performTask(GenieMini genie) {
        Log.i(TAG, "GenieFirmwareUpdateHelper: Perform Reset Task");
		// This goes through writeResetData rather than writeDataData, matching the hardware
		// characteristic set in the constructor.
		boolean result = genie.getGenieConnectionHelper().writeResetData(mValue);
		if (result) {	
			Log.i(TAG, "Sent start stop");
		} else {
			Log.e(TAG, "Failed to write start stop");
		}
		
		return result;
	}

    /**
     * Only executes while a firmware update is in progress.
     * @return true if can go and execute task
     */
    @Override
    public boolean canExecuteTask() {
        Log.i(TAG, "GenieFirmwareUpdateHelper: Reset Genie Task can Excecute=" + GenieService.getInstance().isFirmwareUpdating());
        // Unlike the other tasks, this one is allowed only while a firmware update is in progress.
        return GenieService.getInstance().isFirmwareUpdating();
    }
}
