/*
 * Builds a fixed three-byte packet for the data characteristic and refuses to run during a
 * firmware update.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.utils.ByteUtils;

public class GenieGattSetPreviewStartAtCurrentTask extends
		GenieGattWriteCharacteristicTask {

	public GenieGattSetPreviewStartAtCurrentTask() {
		super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);

		generateData();
	}

	@Override
	protected void generateData() {

		Log.i(TAG, "Set Preview Start At Current Task");
		// The packet has the same leading three bytes as the preview end angle task, but no angle
		// bytes follow.
		mValue = new byte[] {
				0x01,
				ByteUtils.intToByte(0x1F),
				0x00 };
	}

	@Override
	public boolean canExecuteTask() {
		return !GenieService.getInstance().isFirmwareUpdating();
	}
}
