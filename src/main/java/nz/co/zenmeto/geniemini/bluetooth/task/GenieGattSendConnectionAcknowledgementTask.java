package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;

/**
 * GenieGattSendConnectionAcknowledgementTask
 * 
 * Sends the app identifier bytes to genie to acknowledge the connection.
 *
 */
public class GenieGattSendConnectionAcknowledgementTask extends GenieGattWriteCharacteristicTask {

	public GenieGattSendConnectionAcknowledgementTask() {
		super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);
		generateData();
	}
	
	/**
	 * @see nz.co.zenmeto.geniemini.bluetooth.task.GenieGattWriteCharacteristicTask#generateData()
	 * 
	 * Contains the logic for generating the data that is used by the write characteristic task.
	 */
	@Override
	protected void generateData() {
        Log.i(TAG, "Send Connection Acknowledgement Task");
		// mValue refers to the shared constant array itself, so changing mValue's contents would
		// also change GenieConstants.GENIE_ID_SYRP_APP.
		mValue = GenieConstants.GENIE_ID_SYRP_APP;
	}

    /**
     * Return false to say the task should not go and be executed.
     * @return true if can go and execute task
     */
    @Override
    public boolean canExecuteTask() {
        // The acknowledgement is suppressed while a firmware update is running.
        return !GenieService.getInstance().isFirmwareUpdating();
    }
}
