/*
 * Packs a minimum interval, a maximum interval and a timeout multiplier into eight bytes for the
 * TI connection-parameters characteristic. performTask sends those bytes through the connection
 * helper and returns whether the write succeeded. The task never refuses to run, even during a
 * firmware update.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class GenieGattUpdateConnectionIntervalTask extends
		GenieGattWriteCharacteristicTask implements GenieGattTask.Performable {

	/**
	 * This field hides the inherited TAG, so this class logs under its own name.
	 */
	private static final String TAG = GenieGattUpdateConnectionIntervalTask.class
			.getSimpleName();
	private static final int DATA_SIZE = 8;

	private int mMinConnectionInterval;
	private int mMaxConnectionInterval;
	private int mTimeoutMultiplier;

	public GenieGattUpdateConnectionIntervalTask(int minConnectionInterval,
			int maxConnectionInterval, int timeoutMultiplier) {
		super(GenieConstants.TI_CONN_PARAMS_REQ_CHAR_UUID);

		this.mMinConnectionInterval = minConnectionInterval;
		this.mMaxConnectionInterval = maxConnectionInterval;
		this.mTimeoutMultiplier = timeoutMultiplier;

		generateData();
	}

	@Override
	protected void generateData() {
		// Bytes 0-1 hold min, 2-3 hold max, 4-5 are zero and 6-7 hold the multiplier, each stored
		// low byte first. Only the low 16 bits of each int are kept, so 0x10050 is sent as 50 00.
		mValue = new byte[DATA_SIZE];

		mValue[0] = (byte) (mMinConnectionInterval & 0xFF);
		mValue[1] = (byte) ((mMinConnectionInterval >> 8) & 0xFF);

		mValue[2] = (byte) (mMaxConnectionInterval & 0xFF);
		mValue[3] = (byte) ((mMaxConnectionInterval >> 8) & 0xFF);

		mValue[4] = 0;
		mValue[5] = 0;

		mValue[6] = (byte) (mTimeoutMultiplier & 0xFF);
		mValue[7] = (byte) ((mTimeoutMultiplier >> 8) & 0xFF);
	}

	@Override
	public boolean performTask(GenieMini genie) {
		Log.i(TAG, "Perform Update Connection Interval Task");
		boolean success = false;

		// The helper's result is returned as is; a failure is only logged and is not retried.
		success = genie.getGenieConnectionHelper().writeConnectionData(mValue);

		if (!success) {
			Log.e(TAG, "Failed to write Connection Data");
		} else {
			Log.i(TAG, "Sent Connection data");
		}

		return success;
	}

	@Override
	public boolean canExecuteTask() {
		// This always returns true, so the write goes ahead even while firmware is updating.
		return true;
	}

}
