/*
 * Builds a six-byte packet for the data characteristic that carries a signed 16-bit angle. The
 * task refuses to run while a firmware update is in progress.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.utils.ByteUtils;

public class GenieGattSetPreviewEndAngleTask extends
		GenieGattWriteCharacteristicTask {
	private short mDegrees;

	public GenieGattSetPreviewEndAngleTask(short degrees) {
		super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);

		mDegrees = degrees;

		// This call must come after the field is set, because generateData reads mDegrees to fill
		// mValue.
		generateData();
	}

	@Override
	protected void generateData() {
		Log.i(TAG, "Preview End Angle Task");
		// The angle goes low byte first: 300 (0x012C) becomes 2C 01, and -1 becomes FF FF.
		mValue = new byte[] { 0x01, ByteUtils.intToByte(0x1F), 0x00,
				(byte) (mDegrees & 0xFF), (byte) ((mDegrees >> 8) & 0xFF),
				(byte) 0x00 };
	}

	@Override
	public boolean canExecuteTask() {
		return !GenieService.getInstance().isFirmwareUpdating();
	}
}
