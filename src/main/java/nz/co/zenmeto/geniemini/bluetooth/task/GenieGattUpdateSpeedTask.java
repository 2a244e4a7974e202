/*
 * Writes a speed percentage and an ease-in/out value to the data characteristic as a six-byte
 * packet, and refuses to run during a firmware update. The packet is kept in mSpeedData rather
 * than mValue, and performTask sends that field with writeDataData.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.utils.ByteUtils;

public class GenieGattUpdateSpeedTask extends GenieGattWriteCharacteristicTask
		implements GenieGattTask.Performable {

	private static final int SPEED_DATA_SIZE = 6;

	int mSpeedPercent;
	int mEaseInOut;

	byte[] mSpeedData;

	public GenieGattUpdateSpeedTask(int speedPercent, int easeInOut) {
		super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);

		this.mSpeedPercent = speedPercent;
		this.mEaseInOut = easeInOut;

		generateData();
	}

	@Override
	protected void generateData() {
		// The parent's generateData is empty, so this call adds nothing.
		super.generateData();

		mSpeedData = new byte[SPEED_DATA_SIZE];

		mSpeedData[0] = 0x01;
		mSpeedData[1] = ByteUtils.intToByte(0x3F);
		mSpeedData[2] = 0x00;
		// The percentage fills a single byte slot. The ease value that follows is stored low byte
		// first, so 500 (0x01F4) becomes F4 01.
		mSpeedData[3] = ByteUtils.intToByte(mSpeedPercent);
		mSpeedData[4] = (byte) (mEaseInOut & 0xFF);
		mSpeedData[5] = (byte) ((mEaseInOut >> 8) & 0xFF);
	}

	@Override
	public boolean performTask(GenieMini genie) {
		Log.i(TAG, "Update Speed Task");
		boolean success = true;

		success = genie.getGenieConnectionHelper().writeDataData(mSpeedData);

		if (!success) {
			Log.e(TAG, "Failed to updateSpeed");
		}

		return success;
	}

	@Override
	public boolean canExecuteTask() {
		return !GenieService.getInstance().isFirmwareUpdating();
	}
}
