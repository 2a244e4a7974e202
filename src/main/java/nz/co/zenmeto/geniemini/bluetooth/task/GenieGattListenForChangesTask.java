/*
 * Performing this task enables notifications on the data characteristic and returns the helper's
 * result, the same steps as the data notifications task; it may run at any time.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class GenieGattListenForChangesTask extends GenieGattWriteDescriptorTask implements GenieGattTask.Performable
{

    public GenieGattListenForChangesTask ()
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
        Log.i( TAG, "Listen For Changes Task");

        // Success here means only that the helper call returned true.
        return genie.getGenieConnectionHelper().enableNotificationsForCharacteristic( this.mCharUUID );
    }

    @Override
    public boolean canExecuteTask()
    {
        return true;
    }
}
