/*
 * Performing this task enables notifications for the firmware update service characteristic
 * through the genie's connection helper and reports that call's result. It runs whether or not an
 * update is in progress.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class GenieGattEnableUpdateServiceNotificationsTask extends GenieGattWriteDescriptorTask implements GenieGattTask.Performable
{

    public GenieGattEnableUpdateServiceNotificationsTask()
    {
        super( GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID,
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
        Log.i( TAG, "Enable Update Service Notifications Task");

        // Only the characteristic UUID is used; the descriptor passed to the parent is not
        // referenced here.
        return genie.getGenieConnectionHelper().enableNotificationsForCharacteristic( this.mCharUUID );
    }

    @Override
    public boolean canExecuteTask()
    {
        return true;
    }
}
