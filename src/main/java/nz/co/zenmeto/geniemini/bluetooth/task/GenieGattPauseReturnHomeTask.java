/*
 * Builds two fixed packets when constructed and writes them to the genie's data characteristic
 * when performed. The first is a hold-recording parameter packet with constant values; the second
 * is a start-stop packet carrying command 9. performTask sends the start-stop packet only after
 * the parameter packet was written, then blocks the calling thread for one second. canExecuteTask
 * keeps the task from running while GenieService reports a firmware update.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.utils.ByteUtils;

public class GenieGattPauseReturnHomeTask extends GenieGattWriteCharacteristicTask implements GenieGattTask.Performable {

    /**
     * Log lines from this class carry the simple name of GenieGattPerformSequenceTask as their
     * tag, so they appear alongside that task's output.
     */
    private static final String TAG = GenieGattPerformSequenceTask.class.getSimpleName();
    /**
     * Length of the blocking pause in performTask after the start-stop write, in milliseconds.
     */
    private static final long SAFE_WAIT_TIME_FOR_END_SEQUENCE_MILLIS = 1000;

    /**
     * Both packets are filled by generateData and written directly by performTask; mValue is not
     * set by this class.
     */
    private byte[] mRecording2Bytes;
    private byte[] mStartStopBytes;

    /**
     * Packet sizes include the three leading bytes: constant, opcode and unused.
     */
    private static final int START_STOP_BYTES_LENGTH = 10;
    private static final int RECORDING_2_BYTES_LENGTH = 20;

    public GenieGattPauseReturnHomeTask() {
        super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);
        // Runs in the constructor, so both packets are built once with fixed contents and are
        // ready before performTask can be called.
        generateData();
    }

    @Override
    public boolean performTask(GenieMini genie) {

        Log.i(TAG, "Perform Sequence Task");
        boolean result = false;

        // If this write fails, the start-stop packet is never sent and there is no wait, so the
        // method returns false at once.
        result = genie.getGenieConnectionHelper().writeDataData(mRecording2Bytes);
        if (!result) {
            Log.e(TAG, "Failed to send recording 2");
            result = false;
        } else {
            // The outcome of this second write becomes the return value, and the wait below runs
            // whether or not it succeeded.
            result = genie.getGenieConnectionHelper().writeDataData(mStartStopBytes);

            // Give genie time to finish the action before continuing
            try {
                // Blocks whichever thread calls performTask for the full second, which holds back
                // whatever that caller does next.
                Thread.sleep(SAFE_WAIT_TIME_FOR_END_SEQUENCE_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short and is only logged, and the result is left as
                // it was.
                Log.e(TAG, e.getMessage());
            }
        }

        return result;
    }


    @Override
    public boolean canExecuteTask() {
        // Returns false while a firmware update is in progress, so the task is held back until the
        // update ends.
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

            // Recording 2 Bytes (Hold)
            {
                // Every field is a constant: recording mode 1, linear direction 0, frame rate 24,
                // linear distance 50, panning direction 0, tilting angle 90 and a zero move-shoot
                // delay.
                mRecording2Bytes = new byte[RECORDING_2_BYTES_LENGTH];
                mRecording2Bytes[0]  = (byte) 0x01;          // 00           Constant
                mRecording2Bytes[1]  = (byte) 0x05;          // 01           Opcode: Sequence Recording Parameters 05
                mRecording2Bytes[2]  = (byte) 0x00;          // 02           Unused
                mRecording2Bytes[3]  = (byte) 0x01;          // 03           Recording Mode
                mRecording2Bytes[4]  = (byte) 0x00;          // 04           Linear Direction (Left / Right)
                // Each float takes four consecutive packet bytes, copied in the order
                // ByteUtils.floatToByteArray returns them.
                byte[] frameRate = ByteUtils.floatToByteArray(24f);      // 05 - 08      Frame Rate
                mRecording2Bytes[5]  = frameRate[0];                     // 05
                mRecording2Bytes[6]  = frameRate[1];                     // 06
                mRecording2Bytes[7]  = frameRate[2];                     // 07
                mRecording2Bytes[8]  = frameRate[3];                     // 08
                byte[] linearDistance = ByteUtils.floatToByteArray(50f); // 09 - 12      Linear Distance
                mRecording2Bytes[9]  = linearDistance[0];                // 09
                mRecording2Bytes[10] = linearDistance[1];                // 10
                mRecording2Bytes[11] = linearDistance[2];                // 11
                mRecording2Bytes[12] = linearDistance[3];                // 12
                mRecording2Bytes[13] = (byte)0;                          // 13           Panning Direction
                byte[] tiltingDegrees = ByteUtils.floatToByteArray(90f); // 14 - 17      Tilting Angle
                mRecording2Bytes[14] = tiltingDegrees[0];                // 14
                mRecording2Bytes[15] = tiltingDegrees[1];                // 15
                mRecording2Bytes[16] = tiltingDegrees[2];                // 16
                mRecording2Bytes[17] = tiltingDegrees[3];                // 17
                mRecording2Bytes[18] = (byte)0;                          // 18           Move Shoot Delay
                mRecording2Bytes[19] = (byte)0;                          // 19           Move Shoot Delay

                Log.i(TAG, "Recording2Bytes: " + ByteUtils.bytesToHexString(mRecording2Bytes));
            }

            // Start Stop Bytes
            {
                // Only byte 3 (command 9) sets the action, and the start delay, first action and
                // repeats are all zero.
                mStartStopBytes = new byte[START_STOP_BYTES_LENGTH];
                mStartStopBytes[0]  = (byte) 0x01;                   // 00           Constant
                mStartStopBytes[1]  = (byte) 0x09;                   // 01           Opcode: Sequence Start Stop 09
                mStartStopBytes[2]  = (byte) 0x00;                   // 02           Unused
                mStartStopBytes[3]  = (byte) 0x09;                   // 03           Command: Pause Return Home 9
                mStartStopBytes[4]  = (byte) 0x00;                   // 04           Start Delay
                mStartStopBytes[5]  = (byte) 0x00;                   // 05           Start Delay
                mStartStopBytes[6]  = (byte) 0x00;                   // 06           Start Delay
                mStartStopBytes[7]  = (byte) 0x00;                   // 07           Start Delay
                mStartStopBytes[8]  = (byte) 0x00;                   // 08           First Action
                mStartStopBytes[9]  = (byte) 0x00;                   // 09           Repeats

            }
        }
    }

}
