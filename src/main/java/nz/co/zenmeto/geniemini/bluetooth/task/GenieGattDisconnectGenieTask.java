/*
 * Performing this task asks the given genie to disconnect. canExecuteTask always returns true, so
 * the task may run at any time, even during a firmware update.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class GenieGattDisconnectGenieTask extends GenieGattWriteCharacteristicTask implements GenieGattTask.Performable
{

    public GenieGattDisconnectGenieTask ()
    {
        super( GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID );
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

        Log.i(TAG, "Disconnect Task");


        // The outcome of disconnect is not checked, so the task reports success either way.
        genie.disconnect();

        return true;
    }

    @Override
    public boolean canExecuteTask()
    {
        return true;
    }
}
