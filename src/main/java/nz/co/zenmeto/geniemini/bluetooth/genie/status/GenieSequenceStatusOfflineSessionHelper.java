/*
 * Estimates a running sequence's progress from wall-clock time alone and writes the estimate into
 * the status object passed in. simulateProgressUpdate picks one simulator from the recording mode
 * and video mode. Each simulator reads the start time, measures elapsed time against now, and
 * fills total frames, current frames, sequence angle and frame percent in the sequence variables.
 * It also sets the absolute angle on the parent status. The angle helpers replay the eased pan
 * step by step from zero on every call, summing per-step increments, so their cost grows with
 * elapsed time.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie.status;

import android.util.Log;

import java.util.Date;

import nz.co.zenmeto.geniemini.model.GenieSequence;

public class GenieSequenceStatusOfflineSessionHelper {

    private static final String TAG = GenieSequenceStatusOfflineSessionHelper.class.getSimpleName();
    /**
     * Divisor that turns the movement angle into whole seconds of return travel in repeat mode;
     * for example, 90 / 7.82 truncates to 11 seconds.
     */
    private static final float RETURN_DISTANCE_PER_SECOND = 7.82F;
    /**
     * The video angle helpers step in 100 ms ticks (elapsed ms / 100), so durations given in
     * seconds are scaled by 10 to match.
     */
    private static final int SECONDS_MULTIPLIER = 10;

    /**
     * Recording mode 0 is simulated as time lapse; any other value dispatches on video mode 1 to
     * 4. An unmatched video mode falls through the switch and leaves the status untouched.
     */
    public void simulateProgressUpdate(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        Log.i(TAG, "Simulate Progress Update");
        if(currentSequence.getRecordingMode() == 0) {
            simulateTimeLapseProgressUpdate(sequenceStatus, currentSequence);
        } else {
            switch (currentSequence.getVideoMode()) {
                case 2:
                    simulateVideoContinuousProgressUpdate(sequenceStatus, currentSequence);
                    break;
                case 3:
                    simulateVideoRepeatProgressUpdate(sequenceStatus, currentSequence);
                    break;
                case 4:
                    simulateVideoBounceProgressUpdate(sequenceStatus, currentSequence);
                    break;
                case 1:
                    simulateVideoRepeatOffProgressUpdate(sequenceStatus, currentSequence);
                    break;
            }
        }
    }

    /**
     * Current frames are elapsed seconds over the shot interval, and the percent is measured
     * against the recording duration. For example, with a 5 s interval, a 600 s recording and 60 s
     * elapsed, mCurrentFrames is 12 and mFramePercent is 10.
     */
    private void simulateTimeLapseProgressUpdate(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        long startTime = sequenceStatus.getStartTime();
        long now = new Date().getTime();
        long timeDifference = now - startTime;
        long finishTime = startTime + (currentSequence.getRecordingDuration() * 1000);

        // Frames in the finished clip; for example, 10 s of playing at 25 fps gives 250.
        sequenceStatus.getSequenceVariables().mTotalFrames = (int) (currentSequence.getPlayingDuration() * currentSequence.getFrameRate());
        sequenceStatus.getSequenceVariables().mCurrentFrames = (long)((timeDifference / 1000.0d) / currentSequence.getInterval());
        // workoutTimeLapseAngle reads mTotalFrames and mCurrentFrames, so both must be set before
        // this call.
        sequenceStatus.getSequenceVariables().mSequenceAngle = workoutTimeLapseAngle(sequenceStatus, currentSequence);

        // Panning direction 0 keeps the angle positive and any other value negates it; the angle
        // offset is added after the sign is applied.
        sequenceStatus.getParentStatus().mAbsoluteAngle = Math.round(((currentSequence.getPanningDirection() == 0 ?
                        sequenceStatus.getSequenceVariables().mSequenceAngle : -sequenceStatus.getSequenceVariables().mSequenceAngle) +
                        currentSequence.getAngleOffset()));

        long totalTime = (finishTime - startTime);
        sequenceStatus.getSequenceVariables().mFramePercent = (int)((double)timeDifference / (double)totalTime * 100);
    }

    /**
     * Sums one pan step per captured frame. Steps grow linearly over the ramp-up frames, stay at
     * adjustedPanAngle in the middle, and shrink linearly over the ramp-down frames.
     */
    private int workoutTimeLapseAngle(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        float angle_temp = 0;
        int rampUpFrames = currentSequence.getEaseInOutDuration() * (int) (currentSequence.getFrameRate());
        int rampDownFrames = currentSequence.getEaseInOutDuration() * (int) (currentSequence.getFrameRate());
        int rampDownStart = (int)(sequenceStatus.getSequenceVariables().mTotalFrames - (currentSequence.getEaseInOutDuration() * (int) (currentSequence.getFrameRate())));
        // The divisor works out to total frames minus one ramp's worth of frames, because the two
        // ramps together deliver only about one ramp's worth of full steps. For example, 250
        // frames with 2 s ease at 25 fps gives 50-frame ramps, a divisor of 200, and a 0.5 step
        // for a 100 degree move.
        float adjustedPanAngle = (currentSequence.getMovementAngle() / (currentSequence.getPlayingDuration() * currentSequence.getFrameRate() - ((currentSequence.getEaseInOutDuration() + currentSequence.getEaseInOutDuration()) * (int) (currentSequence.getFrameRate())) / 2.0f));
        // rampDownStart + rampDownFrames equals mTotalFrames, so the sum stops growing once the
        // clip's last frame is reached and the angle then holds.
        for(int i = 1; i <= sequenceStatus.getSequenceVariables().mCurrentFrames && i < rampDownStart + rampDownFrames; i++) {
            if(i <= rampUpFrames) {
                angle_temp += ((adjustedPanAngle / rampUpFrames) * i);
            } else if(i >= rampDownStart) {
                // At i = rampDownStart the step is adjustedPanAngle × (1 − 1/rampDownFrames), and
                // it falls by the same amount on each later frame.
                angle_temp += (adjustedPanAngle - ((adjustedPanAngle / rampDownFrames) * ((i - rampDownStart)+1)));
            } else {
                angle_temp += adjustedPanAngle;
            }
        }
        // The cast truncates toward zero, dropping the fractional degrees.
        return (int)angle_temp;
    }

    /**
     * Percent is measured against the playing duration, so it keeps rising past 100 once that time
     * has passed, while the angle helper stops accumulating at the end of the ramp-down.
     */
    private void simulateVideoRepeatOffProgressUpdate(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        long startTime = sequenceStatus.getStartTime();
        long now = new Date().getTime();
        long timeDifference = now - startTime;
        long finishTime = startTime + (long)(currentSequence.getPlayingDuration() * 1000);

        sequenceStatus.getSequenceVariables().mTotalFrames = (long) (currentSequence.getPlayingDuration() * (int)(currentSequence.getFrameRate()));
        sequenceStatus.getSequenceVariables().mCurrentFrames = (long)((timeDifference / 1000.0d) / currentSequence.getInterval());
        sequenceStatus.getSequenceVariables().mSequenceAngle = workoutVideoRepeatOffAngle(sequenceStatus, currentSequence);

        sequenceStatus.getParentStatus().mAbsoluteAngle = Math.round(((currentSequence.getPanningDirection() == 0 ? sequenceStatus.getSequenceVariables().mSequenceAngle : -sequenceStatus.getSequenceVariables().mSequenceAngle) + currentSequence.getAngleOffset() ));

        long totalTime = (finishTime - startTime);
        sequenceStatus.getSequenceVariables().mFramePercent = (int)((float)timeDifference / totalTime * 100.0f);

        Log.i(TAG, "simulateVideoRepeatOffProgressUpdate: mSequenceAngle= " + sequenceStatus.getSequenceVariables().mSequenceAngle);
        Log.i(TAG, "simulateVideoRepeatOffProgressUpdate: mAbsoluteAngle= " + sequenceStatus.getParentStatus().mAbsoluteAngle);
    }

    /**
     * Works in 100 ms ticks. For example, playing 20 s, ease 2 s and movement 90 give 20-tick
     * ramps, rampDownStart 180 and a step of 90 / 18 / 10 = 0.5. The up ramp sums to 5.25, ticks
     * 21 to 179 add 79.5, and the down ramp adds 4.75, for 89.5 in total, which returns 89.
     */
    private int workoutVideoRepeatOffAngle(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        float angle_temp = 0;
        int rampUpFrames = currentSequence.getEaseInOutDuration() * SECONDS_MULTIPLIER;
        int rampDownFrames = currentSequence.getEaseInOutDuration() * SECONDS_MULTIPLIER;
        // The cast applies to (playing − ease) before scaling by 10, so fractional seconds are
        // dropped first.
        int rampDownStart = (int) (currentSequence.getPlayingDuration() - currentSequence.getEaseInOutDuration()) * SECONDS_MULTIPLIER;
        float adjustedPanAngle = (currentSequence.getMovementAngle() / (currentSequence.getPlayingDuration() - currentSequence.getEaseInOutDuration())) / SECONDS_MULTIPLIER;
        long startTime = sequenceStatus.getStartTime();
        long now = new Date().getTime();
        long timeDifference = now - startTime;
        // Ticks come from elapsed time, not from the shot interval used for mCurrentFrames.
        long currentFrames = timeDifference / 100;

        for(int i = 1; i <= currentFrames && i < rampDownStart + rampDownFrames; i++) {
            if(i <= rampUpFrames) {
                angle_temp += ((adjustedPanAngle / rampUpFrames) * i);
            } else if(i >= rampDownStart) {
                angle_temp += (adjustedPanAngle - ((adjustedPanAngle / rampDownFrames) * ((i - rampDownStart)+1)));
            } else {
                angle_temp += adjustedPanAngle;
            }
        }
        return (int)angle_temp;
    }

    /**
     * One cycle is the playing duration plus a return time of panningTime + 2 seconds. For
     * example, movement 90 and playing 20 give a 33 s cycle. At 50 s elapsed the sequence is 17 s
     * into cycle 1, recording, at 85 percent. At 25 s it is in the return phase.
     */
    private void simulateVideoRepeatProgressUpdate(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        int panningTime = (int) (currentSequence.getMovementAngle() / RETURN_DISTANCE_PER_SECOND);
        int returnTime = panningTime + 2;
        long startTime = sequenceStatus.getStartTime();
        long now = new Date().getTime();
        long timeDifference = now - startTime;
        long repeatTimeSeconds = (long) (currentSequence.getPlayingDuration() + returnTime);
        // The cast applies to the elapsed seconds, so the cycle index comes from whole-second long
        // division.
        long currentRepeat = (long)(timeDifference / 1000.0d) / repeatTimeSeconds;
        long timeIntoThisRepeat = (long)(timeDifference / 1000.0d) - (currentRepeat * repeatTimeSeconds);
        long finishTime = startTime + (long)(currentSequence.getPlayingDuration() * 1000);

        sequenceStatus.getSequenceVariables().mTotalFrames = (int) (currentSequence.getPlayingDuration() * (int)(currentSequence.getFrameRate()));
        sequenceStatus.getSequenceVariables().mSequenceAngle = workoutVideoRepeatAngle(sequenceStatus, currentSequence);

        sequenceStatus.getParentStatus().mAbsoluteAngle = Math.round(((currentSequence.getPanningDirection() == 0 ? sequenceStatus.getSequenceVariables().mSequenceAngle : -sequenceStatus.getSequenceVariables().mSequenceAngle) + currentSequence.getAngleOffset() ));

        long totalTime = (finishTime - startTime) / 1000l;
        // The comparison uses <=, so the second exactly at totalTime still reports mode 1 with 100
        // percent. During the return phase, mode 2 zeroes the frames and the percent.
        if(timeIntoThisRepeat <= totalTime) {
            sequenceStatus.getParentStatus().mRecordMode = 1;
            sequenceStatus.getSequenceVariables().mCurrentFrames = (long) (timeIntoThisRepeat / currentSequence.getInterval());
            sequenceStatus.getSequenceVariables().mFramePercent = (int) (timeIntoThisRepeat / (float) totalTime * 100);
        } else {
            sequenceStatus.getParentStatus().mRecordMode = 2;
            sequenceStatus.getSequenceVariables().mCurrentFrames = 0;
            sequenceStatus.getSequenceVariables().mFramePercent = 0;
        }
    }

    /**
     * Recomputes the caller's cycle position. During the recording part it replays the eased pan
     * in ticks counted from the current cycle's start. During the return part the angle falls
     * linearly from the movement angle to 0 over returnTime seconds.
     */
    private int workoutVideoRepeatAngle(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        int panningTime = (int) (currentSequence.getMovementAngle() / RETURN_DISTANCE_PER_SECOND);
        int returnTime = panningTime + 2;
        long startTime = sequenceStatus.getStartTime();
        long finishTime = startTime + (long)(currentSequence.getPlayingDuration() * 1000);
        long now = new Date().getTime();
        long timeDifference = now - startTime;
        long timeDifferenceSeconds = timeDifference / 1000l;
        long totalSeconds = (finishTime - startTime) / 1000l;
        long repeatTimeSeconds = (long) (currentSequence.getPlayingDuration() + returnTime);
        long currentRepeat = timeDifferenceSeconds / repeatTimeSeconds;
        long timeIntoThisRepeat = timeDifferenceSeconds - (currentRepeat * repeatTimeSeconds);
        float angle_temp = 0;
        if(timeIntoThisRepeat < totalSeconds) {
            long currentFrames = (new Date().getTime() - startTime) / 100;
            // Subtracting the whole completed cycles, converted to ticks, restarts the pan from
            // zero at each cycle.
            currentFrames = currentFrames - ((currentRepeat * repeatTimeSeconds) * SECONDS_MULTIPLIER);
            int rampUpFrames = currentSequence.getEaseInOutDuration() * SECONDS_MULTIPLIER;
            int rampDownFrames = currentSequence.getEaseInOutDuration() * SECONDS_MULTIPLIER;
            int rampDownStart = (int) (currentSequence.getPlayingDuration() - currentSequence.getEaseInOutDuration()) * SECONDS_MULTIPLIER;
            float adjustedPanAngle = (currentSequence.getMovementAngle() / (currentSequence.getPlayingDuration() - currentSequence.getEaseInOutDuration())) / SECONDS_MULTIPLIER;

            // This loop has no ramp-down cap; the timeIntoThisRepeat < totalSeconds test is what
            // bounds it.
            for(int i = 1; i <= currentFrames; i++) {
                if(i <= rampUpFrames) {
                    angle_temp += ((adjustedPanAngle / rampUpFrames) * i);
                } else if(i >= rampDownStart) {
                    angle_temp += (adjustedPanAngle - ((adjustedPanAngle / rampDownFrames) * ((i - rampDownStart)+1)));
                } else {
                    angle_temp += adjustedPanAngle;
                }
            }
        } else {
            long timeInReturn = timeIntoThisRepeat - totalSeconds;
            // timeInReturn is a long, so the float cast avoids integer division. For example, 5 s
            // into a 13 s return gives 0.385, so 90 − 34.6 returns 55. The clamp holds the angle
            // at 0 once the return time is used up.
            float percentReturnFinished = timeInReturn / ((float) returnTime);
            if(percentReturnFinished > 1) {
                percentReturnFinished = 1;
            }
            angle_temp = currentSequence.getMovementAngle() - (currentSequence.getMovementAngle() * percentReturnFinished);
        }
        return (int)angle_temp;
    }

    /**
     * Even bounce counts move outward from the offset, and odd counts mirror the angle as
     * movementAngle − angle, so the head sweeps back. For example, playing 20 s with 45 s elapsed
     * gives bounceCount 2, timeIntoBounce 5 and 25 percent.
     */
    private void simulateVideoBounceProgressUpdate(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        long startTime = sequenceStatus.getStartTime();
        long now = new Date().getTime();
        long timeDifference = now - startTime;
        // Whole elapsed seconds are divided by the playing duration and truncated to a bounce
        // index.
        int bounceCount = (int) ((int) (timeDifference / 1000.0d) / currentSequence.getPlayingDuration());
        long timeIntoBounce = (int) (timeDifference / 1000.0d) - (int) (bounceCount * currentSequence.getPlayingDuration());
        long finishTime = startTime + (long)(currentSequence.getPlayingDuration() * 1000);

        sequenceStatus.getSequenceVariables().mTotalFrames = (int) (currentSequence.getPlayingDuration() * (int)(currentSequence.getFrameRate()));
        sequenceStatus.getSequenceVariables().mCurrentFrames = (long)(timeIntoBounce / currentSequence.getInterval());
        sequenceStatus.getSequenceVariables().mSequenceAngle = workoutVideoBounceAngle(sequenceStatus, currentSequence);

        float modifier;
        if(bounceCount % 2 == 0) {
            modifier = sequenceStatus.getSequenceVariables().mSequenceAngle;
        } else {
            modifier = currentSequence.getMovementAngle() - sequenceStatus.getSequenceVariables().mSequenceAngle;
        }
        sequenceStatus.getParentStatus().mAbsoluteAngle = Math.round((currentSequence.getAngleOffset() + (currentSequence.getPanningDirection() == 0 ? modifier : -modifier) ));

        long totalTime = (finishTime - startTime);
        // totalTime is in ms, so it is converted to seconds to match timeIntoBounce.
        sequenceStatus.getSequenceVariables().mFramePercent = (int)(timeIntoBounce / (totalTime / 1000.0f) * 100.0f);

        Log.i(TAG, "simulateVideoBounceProgressUpdate: mSequenceAngle= " + sequenceStatus.getSequenceVariables().mSequenceAngle);
        Log.i(TAG, "simulateVideoBounceProgressUpdate: mAbsoluteAngle= " + sequenceStatus.getParentStatus().mAbsoluteAngle);
    }

    /**
     * Finds the bounce position in 100 ms ticks and replays the eased pan from the start of the
     * current bounce with the same ramp shape as repeat off. The caller, not this method, decides
     * whether the result is mirrored.
     */
    private int workoutVideoBounceAngle(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        long startTime = sequenceStatus.getStartTime();
        long now = new Date().getTime();
        long timeDifference = now - startTime;
        long currentFramesTemp = timeDifference / 100;
        // Both operands are truncated to int before dividing, so the result is a whole bounce
        // count.
        int bounceCount = (int) currentFramesTemp / (int) (currentSequence.getPlayingDuration() * SECONDS_MULTIPLIER);
        long timeIntoBounce = currentFramesTemp - (long) (bounceCount * (currentSequence.getPlayingDuration() * SECONDS_MULTIPLIER));
        float angle_temp = 0;
        int rampUpFrames = currentSequence.getEaseInOutDuration() * SECONDS_MULTIPLIER;
        int rampDownFrames = currentSequence.getEaseInOutDuration() * SECONDS_MULTIPLIER;
        int rampDownStart = (int) (currentSequence.getPlayingDuration() - currentSequence.getEaseInOutDuration()) * SECONDS_MULTIPLIER;
        float adjustedPanAngle = (currentSequence.getMovementAngle() / (currentSequence.getPlayingDuration() - currentSequence.getEaseInOutDuration())) / SECONDS_MULTIPLIER;

        // timeIntoBounce is the remainder after whole bounces, so it stays below one bounce's tick
        // count when the playing duration is whole seconds.
        for(int i = 1; i <= timeIntoBounce; i++) {
            if(i <= rampUpFrames) {
                angle_temp += ((adjustedPanAngle / rampUpFrames) * i);
            } else if(i >= rampDownStart) {
                angle_temp += (adjustedPanAngle - ((adjustedPanAngle / rampDownFrames) * ((i - rampDownStart)+1)));
            } else {
                angle_temp += adjustedPanAngle;
            }
        }

        return (int)angle_temp;
    }

    /**
     * The absolute angle skips the direction test used by the other modes, because
     * workoutVideoContinuousAngle already negates the step for direction 1.
     */
    private void simulateVideoContinuousProgressUpdate(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        long startTime = sequenceStatus.getStartTime();
        long now = new Date().getTime();
        long timeDifference = now - startTime;
        long finishTime = startTime + (currentSequence.getContinuousDuration() * 1000);

        // Total frames and the percent are based on the continuous duration rather than the
        // playing duration.
        sequenceStatus.getSequenceVariables().mTotalFrames = (int) (currentSequence.getContinuousDuration() * (int)(currentSequence.getFrameRate()));
        sequenceStatus.getSequenceVariables().mCurrentFrames = (long)((timeDifference / 1000.0d) / currentSequence.getInterval());
        sequenceStatus.getSequenceVariables().mSequenceAngle = workoutVideoContinuousAngle(sequenceStatus, currentSequence);

        sequenceStatus.getParentStatus().mAbsoluteAngle = Math.round((sequenceStatus.getSequenceVariables().mSequenceAngle + currentSequence.getAngleOffset() ));

        long totalTime = (finishTime - startTime);
        sequenceStatus.getSequenceVariables().mFramePercent = (int)((float)timeDifference / totalTime * 100.0f);
    }

    /**
     * Adds one step per whole elapsed second, at 360 / continuousDuration degrees per second. It
     * ramps up over easeInOut seconds with no ramp-down, so the angle keeps growing past 360. For
     * example, a 60 s duration with 3 s ease gives 2 + 4 + 6 = 12 degrees over the first 3 s, then
     * 6 per second, reaching 54 at 10 s.
     */
    private int workoutVideoContinuousAngle(GenieSequenceStatus sequenceStatus, GenieSequence currentSequence) {
        float angle_temp = 0;
        int rampUpFrames = currentSequence.getEaseInOutDuration();
        float adjustedPanAngle = (360f / currentSequence.getContinuousDuration());
        if(currentSequence.getPanningDirection() == 1) {
            adjustedPanAngle *= -1;
        }

        long startTime = sequenceStatus.getStartTime();
        long now = new Date().getTime();
        long timeDifference = now - startTime;
        long currentFrames = timeDifference / 1000;
        for(int i = 1; i <= currentFrames; i++) {
            // With an ease of 0 this test never passes, so every second adds the full step and
            // nothing is divided by zero.
            if(i <= rampUpFrames) {
                angle_temp += ((adjustedPanAngle / rampUpFrames) * i);
            } else {
                angle_temp += adjustedPanAngle;
            }
        }
        return (int)angle_temp;
    }

}
