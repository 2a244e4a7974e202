/*
 * Turns a GenieSequence and the stored camera settings into five fixed-size packets, then writes
 * them to the genie's data characteristic. The constructor records the sequence, the action byte
 * and a flag, then builds every packet at once, so the bytes reflect the values held at
 * construction. When the flag is set, performTask writes only the start-stop packet and blocks for
 * one second. Otherwise it writes settings, recording 1, recording 2, recording 3 and start-stop
 * in that order, and stops at the first failed write. canExecuteTask keeps the task from running
 * during a firmware update.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.ByteUtils;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;

public class GenieGattPerformSequenceTask extends GenieGattWriteCharacteristicTask implements GenieGattTask.Performable {
	
	private static final String TAG = GenieGattPerformSequenceTask.class.getSimpleName();
    /**
     * Used only on the start-stop-only path of performTask; the full five-packet path does not
     * wait.
     */
    private static final long SAFE_WAIT_TIME_FOR_END_SEQUENCE_MILLIS = 1000;

	/**
	 * Each packet is built by generateData and written directly by performTask; mValue is not set
	 * by this class.
	 */
	private byte[] mSettingsBytes;
	private byte[] mRecording1Bytes;
	private byte[] mRecording2Bytes;
    private byte[] mRecording3Bytes;
	private byte[] mStartStopBytes;

    /**
     * Lengths cover the whole packet, including the constant, opcode and spare bytes at the start.
     */
    private static final int SETTINGS_BYTES_LENGTH = 7;
    private static final int RECORDING_1_BYTES_LENGTH = 20;
    private static final int RECORDING_2_BYTES_LENGTH = 20;
    private static final int RECORDING_3_BYTES_LENGTH = 16;
    private static final int START_STOP_BYTES_LENGTH = 10;
	
	private GenieSequence mSequence;
	/**
	 * Copied into byte 3 of the start-stop packet. A value of 4 also clears the first-action and
	 * repeats bytes.
	 */
	private byte mAction;	// Start or Stop
    /**
     * When true, performTask sends only the start-stop packet and skips the settings and recording
     * packets.
     */
    private boolean mJustStopStart;
	
	/**
	 * The fields are assigned before generateData runs because generateData reads mSequence and
	 * mAction.
	 */
	public GenieGattPerformSequenceTask(GenieSequence sequence, byte action, boolean justStopStart) {
		super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);
		mSequence = sequence;
		mAction = action;
        mJustStopStart = justStopStart;
		generateData();
	}

	@Override
	public boolean performTask(GenieMini genie) {

        Log.i(TAG, "Perform Sequence Task");
		boolean result = false;
		
		// Start-stop-only path: the sleep runs whether or not the write succeeded, and the write's
		// outcome is what gets returned.
		if (mJustStopStart) {
            result = genie.getGenieConnectionHelper().writeDataData(mStartStopBytes);
            // Give genie time to finish the action before continuing
            try {
                // Blocks the calling thread for one second. An interrupt ends it early and is only
                // logged.
                Thread.sleep(SAFE_WAIT_TIME_FOR_END_SEQUENCE_MILLIS);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
            if (result) {
                Log.i(TAG, "Sent start stop");
            } else {
                Log.e(TAG, "Failed to write start stop");
            }
		} else {

            // Each write runs only if the previous one succeeded. A failure leaves result false,
            // skips every later packet and logs which packet failed.
            result = genie.getGenieConnectionHelper().writeDataData(mSettingsBytes);
            if (!result) {
                Log.e(TAG, "Failed to send camera settings");
            } else {
                result = genie.getGenieConnectionHelper().writeDataData(mRecording1Bytes);
                if (!result) {
                    Log.e(TAG, "Failed to send recording 1");
                } else {
                    result = genie.getGenieConnectionHelper().writeDataData(mRecording2Bytes);
                    if (!result) {
                        Log.e(TAG, "Failed to send recording 2");
                    } else {
                        result = genie.getGenieConnectionHelper().writeDataData(mRecording3Bytes);
                        if (!result) {
                            Log.e(TAG, "Failed to send recording 3");
                        } else {
                            // The start-stop command goes last, so it is sent only after all four
                            // parameter packets were written.
                            result = genie.getGenieConnectionHelper().writeDataData(mStartStopBytes);
                            if (!result) {
                                Log.e(TAG, "Failed to send start stop");
                            }
                        }
                    }
                }
            }
        }
					
		// True only if every packet attempted on the chosen path was written.
		return result;		
	}

    /**
	 * Return false to say the task should not go and be executed.
	 * @return true if can go and execute task
	 */
    @Override
	public boolean canExecuteTask() {
	    // Returns false while GenieService reports a firmware update, so the task is held back.
	    return !GenieService.getInstance().isFirmwareUpdating();
	}

	/**
	 * @see nz.co.zenmeto.geniemini.bluetooth.task.GenieGattWriteCharacteristicTask#generateData()
     *
	 * Contains the logic for generating the data that is used by the write characteristic task.
	 */
	@Override
	protected void generateData() {
		
        // Camera Settings Bytes
        {
            // SettingsUtils is read here, at construction, so later changes to the settings are
            // not in this task's bytes.
            mSettingsBytes = new byte[SETTINGS_BYTES_LENGTH];
            int brandInt = SettingsUtils.sharedInstance().getCameraBrand();
            // The cast keeps the low 16 bits, which are then split low byte first. For example,
            // 500 (0x01F4) becomes byte 5 = 0xF4 and byte 6 = 0x01.
            short shutterField = (short)SettingsUtils.sharedInstance().getShutterSignal();
            mSettingsBytes[0] = (byte) 0x01;            // 00           Constant
            mSettingsBytes[1] = (byte) 0x0E;            // 01           Opcode: Camera Settings 14
            mSettingsBytes[2] = (byte) 0x00;            // 02           spare
            mSettingsBytes[3] = (byte) 0x00;            // 03           spare
            // The byte cast keeps only the low 8 bits of the brand value.
            mSettingsBytes[4] = (byte) brandInt;        // 04           Camera Brand
            mSettingsBytes[5] = (byte) (shutterField & 0x00FF);         // 05 - 06      Shutter Signal Delay
            mSettingsBytes[6] = (byte) ((shutterField>>8) & 0x00FF);    // 06
        }

		{
            // Recording 1 Bytes (Sequence)
			{
                mRecording1Bytes = new byte[RECORDING_1_BYTES_LENGTH];
				mRecording1Bytes[0] = (byte)0x01;           // 00           Constant
				mRecording1Bytes[1] = (byte)0x04;           // 01           Opcode: Sequence Parameters 4
                mRecording1Bytes[2] = (byte)0;	            // 02           spare
                // Split low byte first over four bytes. For example, 300 (0x0000012C) gives 0x2C,
                // 0x01, 0x00, 0x00 in bytes 3 to 6.
                int duration = mSequence.getRecordingDuration();// 03 - 06      Recording Duration
                mRecording1Bytes[3] = (byte)(duration & 0x000000FF);     // 03
                mRecording1Bytes[4] = (byte)((duration>>8) & 0x000000FF);// 04
                mRecording1Bytes[5] = (byte)((duration>>16) & 0x000000FF);	// 05
                mRecording1Bytes[6] = (byte)((duration>>24) & 0x000000FF); // 06
                // Each float fills four consecutive bytes in the order ByteUtils.floatToByteArray
                // returns them.
                byte[] playingDuration = ByteUtils.floatToByteArray(mSequence.getPlayingDuration());    // 07 - 10      Playing Duration
                mRecording1Bytes[7] = playingDuration[0];                                               // 07
                mRecording1Bytes[8] = playingDuration[1];                                               // 08
                mRecording1Bytes[9] = playingDuration[2];                                               // 09
                mRecording1Bytes[10] = playingDuration[3];                                              // 10
                // One value fills both the ease-in and ease-out fields, and each keeps only its
                // low 16 bits, low byte first.
                int numEased = mSequence.getEaseInOutDuration();
                mRecording1Bytes[11] = (byte) (numEased & 0x000000FF);                                  // 11           Ease In Duration
                mRecording1Bytes[12] = (byte) ((numEased>>8) & 0x000000FF);                             // 12
                mRecording1Bytes[13] = (byte) (numEased & 0x000000FF);                                  // 13           Ease Out Duration
                mRecording1Bytes[14] = (byte) ((numEased>>8) & 0x000000FF);                             // 14
                // The mask keeps the low 8 bits of the panning direction; bytes 13 of recording 2
                // get the same value through a plain cast.
                mRecording1Bytes[15] = (byte) (mSequence.getPanningDirection() & 0x000000FF);           // 15           Panning Direction
                byte[] movementAngle = ByteUtils.floatToByteArray(mSequence.getMovementAngle());        // 16 - 19      Movement Angle
                mRecording1Bytes[16] = movementAngle[0];                                                // 16
                mRecording1Bytes[17] = movementAngle[1];                                                // 17
                mRecording1Bytes[18] = movementAngle[2];                                                // 18
                mRecording1Bytes[19] = movementAngle[3];                                                // 19

				Log.i(TAG, "Recording1Bytes: " + ByteUtils.bytesToHexString(mRecording1Bytes));
            }
			
            // Recording 2 Bytes (Hold)
            {
                mRecording2Bytes = new byte[RECORDING_2_BYTES_LENGTH];
                mRecording2Bytes[0]  = (byte) 0x01;          // 00           Constant
                mRecording2Bytes[1]  = (byte) 0x05;          // 01           Opcode: Sequence Recording Parameters 05

                mRecording2Bytes[2]  = (byte) 0x00;          // 02           Unused
                // Mode 0 with time-lapse movement type 4 is sent as mode 4; any other pair sends
                // the stored mode unchanged. For example, mode 0 with type 4 gives 4, and mode 0
                // with type 2 gives 0.
                mRecording2Bytes[3]  = (mSequence.getRecordingMode() == 0 && mSequence.getTimeLapseMovementType() == 4)
                        ? (byte) 4
                        : mSequence.getRecordingMode();                 // 03 Recording Mode
                mRecording2Bytes[4]  = mSequence.getLinearDirection();  // 04           Linear Direction (Left / Right)
                byte[] frameRate = ByteUtils.floatToByteArray(mSequence.getFrameRate());    // 05 - 08      Frame Rate
                mRecording2Bytes[5]  = frameRate[0];                                        // 05
                mRecording2Bytes[6]  = frameRate[1];                                        // 06
                mRecording2Bytes[7]  = frameRate[2];                                        // 07
                mRecording2Bytes[8]  = frameRate[3];                                        // 08
                byte[] linearDistance = ByteUtils.floatToByteArray(mSequence.getLinearDistance());  // 09 - 12      Linear Distance
                mRecording2Bytes[9]  = linearDistance[0];                                           // 09
                mRecording2Bytes[10] = linearDistance[1];                                           // 10
                mRecording2Bytes[11] = linearDistance[2];                                           // 11
                mRecording2Bytes[12] = linearDistance[3];                                           // 12
                mRecording2Bytes[13] = (byte)mSequence.getPanningDirection();                       // 13           Panning Direction
                // The tilting-angle field is filled from getMovementAngle, the same value written
                // to bytes 16 to 19 of recording 1.
                byte[] tiltingDegrees = ByteUtils.floatToByteArray(mSequence.getMovementAngle());   // 14 - 17      Tilting Angle
                mRecording2Bytes[14] = tiltingDegrees[0];                                           // 14
                mRecording2Bytes[15] = tiltingDegrees[1];                                           // 15
                mRecording2Bytes[16] = tiltingDegrees[2];                                           // 16
                mRecording2Bytes[17] = tiltingDegrees[3];                                           // 17

                // Only the low 16 bits are sent, low byte first. For example, 1000 (0x03E8) gives
                // 0xE8, 0x03.
                int shootDelay = mSequence.getMoveShootDelay();
                mRecording2Bytes[18] = (byte) (shootDelay & 0x000000FF);    // 18           Move Shoot Delay
                mRecording2Bytes[19] = (byte) ((shootDelay>>8) & 0x000000FF);   // 19           Move Shoot Delay

                Log.i(TAG, "Recording2Bytes: " + ByteUtils.bytesToHexString(mRecording2Bytes));
            }

            // Recording 3 Bytes
            {
                mRecording3Bytes = new byte[RECORDING_3_BYTES_LENGTH];
                mRecording3Bytes[0]  = (byte) 0x01;                                 // 00           Constant
                mRecording3Bytes[1]  = (byte) 0x06;                                 // 01           Opcode: Recording parameters 06
                mRecording3Bytes[2]  = (byte) 0;                                    // 02           Spare
                // The ramping mode byte is used as the sequence returns it, with no conversion.
                mRecording3Bytes[3]  = mSequence.getBulbRampingMode();       // 03           Ramping Mode
                byte[] firstExposure = ByteUtils.floatToByteArray(mSequence.getFirstExposureManual());  // 04 - 07      First Exposure
                mRecording3Bytes[4]  = firstExposure[0];                            // 04
                mRecording3Bytes[5]  = firstExposure[1];                            // 05
                mRecording3Bytes[6]  = firstExposure[2];                            // 06
                mRecording3Bytes[7]  = firstExposure[3];                            // 07
                byte[] lastExposure = ByteUtils.floatToByteArray(mSequence.getLastExposureManual());    // 08 - 11      Last exposure
                mRecording3Bytes[8]  = lastExposure[0];                             // 08
                mRecording3Bytes[9]  = lastExposure[1];                             // 09
                mRecording3Bytes[10] = lastExposure[2];                             // 10
                mRecording3Bytes[11] = lastExposure[3];                             // 11
                // Bytes 12 to 15 carry the value from getHDRDuration.
                byte[] rampDuration = ByteUtils.floatToByteArray(mSequence.getHDRDuration());           // 12 - 15      HDR duration
                mRecording3Bytes[12] = rampDuration[0];                             // 12
                mRecording3Bytes[13] = rampDuration[1];                             // 13
                mRecording3Bytes[14] = rampDuration[2];                             // 14
                mRecording3Bytes[15] = rampDuration[3];                             // 15

                Log.i(TAG, "Recording3Bytes: " + ByteUtils.bytesToHexString(mRecording3Bytes));
            }

            // Start Stop Bytes
            {
                mStartStopBytes = new byte[START_STOP_BYTES_LENGTH];
                mStartStopBytes[0]  = (byte) 0x01;                  // 00           Constant
                mStartStopBytes[1]  = (byte) 0x09;                  // 01           Opcode: Sequence Start Stop 09
                mStartStopBytes[2]  = (byte) 0x00;                  // 02           Unused
                mStartStopBytes[3]  = mAction;                      // 03           Command (start stop etc..)
                // Split low byte first over bytes 4 to 7. For example, 5000 (0x1388) gives 0x88,
                // 0x13, 0x00, 0x00.
                int startDelay = mSequence.getStartDelay();
                mStartStopBytes[4]  = (byte) (startDelay & 0x000000FF); // 04           Start Delay
                mStartStopBytes[5]  = (byte) ((startDelay>>8) & 0x000000FF);// 05           Start Delay
                mStartStopBytes[6]  = (byte) ((startDelay>>16) & 0x000000FF);   // 06           Start Delay
                mStartStopBytes[7]  = (byte) ((startDelay>>24) & 0x000000FF);  // 07           Start Delay

                // For action 4, first action and repeats are sent as zero whatever the sequence
                // holds.
                if (mAction == 4) {
                    mStartStopBytes[8] = (byte) 0x00;                       // 08           First Action
                    mStartStopBytes[9] = (byte) 0x00;                       // 09           Repeats
                } else {
                    // Recording mode 1 sends the sequence's video mode as the first action; any
                    // other mode sends 1.
                    mStartStopBytes[8] = mSequence.getRecordingMode() == 1
                            ? mSequence.getVideoMode()
                            : (byte) 1; // 08           First Action
                    // The repeats count is turned into a single byte by ByteUtils.intToByte.
                    mStartStopBytes[9] = ByteUtils.intToByte(mSequence.getRepeats());  // 09           Repeats
                }
            }
        }
	}

}
