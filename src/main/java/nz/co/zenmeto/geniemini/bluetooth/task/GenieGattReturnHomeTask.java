/*
 * Builds one ten-byte start-stop packet carrying command 5 when constructed, and writes it once to
 * the genie's data characteristic when performed. The outcome of that single write is returned
 * without any following wait. canExecuteTask holds the task back while a firmware update runs.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class GenieGattReturnHomeTask extends GenieGattWriteCharacteristicTask implements GenieGattTask.Performable {

    /**
     * Filled by generateData and written directly by performTask; mValue is not set by this class.
     */
    private byte[] mStartStopBytes;
    private static final int START_STOP_BYTES_LENGTH = 10;

    public GenieGattReturnHomeTask() {
        super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);
        // Builds the packet once, so every run of this task sends the same bytes.
        generateData();
    }

    @Override
    public boolean performTask(GenieMini genie) {

        Log.i(TAG, "Perform Sequence Task");
        boolean result = false;
        // A single write whose outcome is returned directly. There is no sleep afterwards, unlike
        // the pause-return-home task.
        result = genie.getGenieConnectionHelper().writeDataData(mStartStopBytes);
        if (result) {
            Log.i(TAG, "Sent start stop for Return home task");
        } else {
            Log.e(TAG, "Failed to write start stop for Return home task");
        }
        return result;
    }


    @Override
    public boolean canExecuteTask() {
        // Returns false while GenieService reports a firmware update.
        return !GenieService.getInstance().isFirmwareUpdating();
    }


    /**
     * @see nz.co.zenmeto.geniemini.bluetooth.task.GenieGattWriteCharacteristicTask#generateData()
     *
     * Contains the logic for generating the data that is used by the write characteristic task.
     */
    @Override
    protected void generateData() {

        {

            // Start Stop Bytes
            {
                // Apart from opcode 9 and command 5, every byte is zero, including the four
                // start-delay bytes, first action and repeats.
                mStartStopBytes = new byte[START_STOP_BYTES_LENGTH];
                mStartStopBytes[0]  = (byte) 0x0;                   // 00           Constant
                mStartStopBytes[1]  = (byte) 0x09;                  // 01           Opcode: Sequence Start Stop 09
                mStartStopBytes[2]  = (byte) 0x00;                  // 02           Unused
                mStartStopBytes[3]  = (byte) 0x05;                      // 03           Command (start stop etc..)
                mStartStopBytes[4]  = (byte) 0x00; // 04           Start Delay
                mStartStopBytes[5]  = (byte) 0x00; // 05           Start Delay
                mStartStopBytes[6]  = (byte) 0x00; // 06           Start Delay
                mStartStopBytes[7]  = (byte) 0x00;  // 07           Start Delay
                mStartStopBytes[8] = (byte) 0x00;                       // 08           First Action
                mStartStopBytes[9] = (byte) 0x00;                       // 09           Repeats
            }
        }
    }
}
