/*
 * Performing this task enables notifications for the data characteristic through the genie's
 * connection helper, and succeeds exactly when that call returns true; canExecuteTask always
 * allows it.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class GenieGattEnableDataNotificationsTask extends GenieGattWriteDescriptorTask implements GenieGattTask.Performable
{

    public GenieGattEnableDataNotificationsTask ()
    {
        super( GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID,
               GenieConstants.CONFIG_DESCRIPTOR_UUID, null );
        generateData();
    }

    @Override
    protected void generateData ()
    {
        // Nothing to do in here.
    }

    @Override
    public boolean performTask(GenieMini genie)
    {
        Log.i( TAG, "Enable Data Notifications Task");
        // Only mCharUUID is handed on; the descriptor given to the parent is not read here.
        return genie.getGenieConnectionHelper().enableNotificationsForCharacteristic( this.mCharUUID );
    }

    @Override
    public boolean canExecuteTask()
    {
        return true;
    }
}
