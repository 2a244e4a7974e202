/*
 * Performing this task enables notifications for the ack characteristic through the genie's
 * connection helper; the task succeeds exactly when that call returns true.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class GenieGattEnableAckNotificationsTask extends GenieGattWriteDescriptorTask implements GenieGattTask.Performable
{

    public GenieGattEnableAckNotificationsTask ()
    {
        super( GenieConstants.GENIE_MINI_ACK_SERVICE_CHAR_UUID,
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
        Log.i( TAG, "Enable Ack Notifications Task");

        // Only the characteristic UUID reaches the helper; the descriptor and null value given to
        // the parent are not read here.
        return genie.getGenieConnectionHelper().enableNotificationsForCharacteristic( this.mCharUUID );
    }

    @Override
    public boolean canExecuteTask()
    {
        return true;
    }
}
