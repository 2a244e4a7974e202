/*
 * A write task that builds a six-byte command for the data characteristic from an init byte and a
 * degree value. canExecuteTask refuses it while a firmware update is in progress.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;

public class GenieGattLiveMoveTask extends GenieGattWriteCharacteristicTask
{

    private byte mInit;

    private short mDegrees;

    public GenieGattLiveMoveTask (byte init, short degrees)
    {
        super( GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID );
        this.mInit = init;
        this.mDegrees = degrees;
        generateData();
    }

    @Override
    protected void generateData ()
    {
        Log.i( TAG, "Live Move Task (Gen Data)");

        // Degrees go low byte first: 300 (0x012C) gives 0x2C then 0x01, and -90 (0xFFA6) gives
        // 0xA6 then 0xFF.
        this.mValue = new byte[] {0x01,        // MsgId
                                  0x0f,
                                  0x00,
                                  mInit,
                                  (byte) (mDegrees & 0xFF),    // Degrees LSB
                                  (byte) ((mDegrees >> 8) & 0xFF),  // Degrees MSB
                                   };
    }

    @Override
    public boolean canExecuteTask()
    {
        return !GenieService.getInstance().isFirmwareUpdating();
    }
}
