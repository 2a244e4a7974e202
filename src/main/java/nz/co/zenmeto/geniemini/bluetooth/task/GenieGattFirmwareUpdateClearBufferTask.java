/*
 * A write task whose value is four 0x76 bytes for the ack characteristic. canExecuteTask lets it
 * run only while the service reports a firmware update in progress.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;

public class GenieGattFirmwareUpdateClearBufferTask extends GenieGattWriteCharacteristicTask
{

    public GenieGattFirmwareUpdateClearBufferTask ()
    {
        super( GenieConstants.GENIE_MINI_ACK_SERVICE_CHAR_UUID );
        generateData();
    }

    @Override
    protected void generateData ()
    {
        Log.i( TAG, "Reset Genie Task");
        // The value is fixed, and the constructor builds it once.
        this.mValue = new byte[] {(byte) 0x76, (byte) 0x76, (byte) 0x76, (byte) 0x76};
    }

    @Override
    public boolean canExecuteTask()
    {
        return GenieService.getInstance().isFirmwareUpdating();
    }
}
