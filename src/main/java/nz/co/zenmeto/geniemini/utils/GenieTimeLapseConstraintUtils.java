/*
 * Keeps a time-lapse sequence's settings consistent while one of them changes: move-shoot delay,
 * movement angle, recording duration, ease-in/out, playing duration or interval. Each public
 * method moves the chosen value in small steps and, after each step, runs a matching callback that
 * recomputes dependent fields and clamps or reverts the step. The shared rule is that the interval
 * implied by recording duration, frame rate and playing duration must not fall below the required
 * interval. The required interval is drive time plus delay plus shutter signal, in seconds, and
 * drive time itself depends on angle, playing duration and ease. All state lives in the
 * GenieSequence passed in, which is changed in place, and most methods return an enum naming the
 * limit that stopped or adjusted the change.
 */
package nz.co.zenmeto.geniemini.utils;

import nz.co.zenmeto.geniemini.model.GenieSequence;

public class GenieTimeLapseConstraintUtils {


    /**
     * newMsd is a change amount, not a target: dividing it by 100 gives the number of 100-unit
     * steps, so 350 gives 3 steps and the remaining 50 is dropped. Stepping stops at the first
     * rejected step, and that step's result is returned. Zero or a negative value does no steps
     * and returns Success.
     */
    public static GenieTimeLapseConstraintResult increaseMSDForGenieSequence(GenieSequence timeLapseSequence, int newMsd) {

        int dif = newMsd / 100;

        int i = 0;
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        while (i < dif && result == GenieTimeLapseConstraintResult.Success) {
            result = increaseMSDForGenieSequence(timeLapseSequence);
            i++;
        }

        return result;
    }

    /**
     * Works like the increase but takes the absolute value first, so both -250 and 250 give 2
     * decrements.
     */
    public static GenieTimeLapseConstraintResult decreaseMSDForGenieSequence(GenieSequence timeLapseSequence, int newMsd) {

        int dif = Math.abs(newMsd) / 100;
        int i = 0;

        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        while (i < dif && result == GenieTimeLapseConstraintResult.Success) {
            result = decreaseMSDForGenieSequence(timeLapseSequence);
            i++;
        }

        return result;
    }

    public static GenieTimeLapseConstraintResult increaseMSDForGenieSequence(GenieSequence shootSequence) {

        // Applies one step of 100 and leaves it to the callback to undo the step if it breaks the
        // interval rule.
        shootSequence.setMoveShootDelay(shootSequence.getMoveShootDelay() + 100);
        return MSDIncCallback(shootSequence);
    }

    public static GenieTimeLapseConstraintResult decreaseMSDForGenieSequence(GenieSequence shootSequence) {

        shootSequence.setMoveShootDelay(shootSequence.getMoveShootDelay() - 100);
        return MSDDecCallback(shootSequence);
    }


    /**
     * A longer delay raises calcReqInterval. If the interval implied by the record and play times
     * is now smaller, the step is undone and GenieCantPerformMove is returned, which leaves the
     * sequence as it was before the step.
     */
    private static GenieTimeLapseConstraintResult MSDIncCallback(GenieSequence shootSequence) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        if (getFloatInterval(shootSequence) < calcReqInterval(shootSequence)) {
            shootSequence.setMoveShootDelay(shootSequence.getMoveShootDelay() - 100);
            result = GenieTimeLapseConstraintResult.GenieCantPerformMove;
        }

        return result;
    }

    private static GenieTimeLapseConstraintResult MSDDecCallback(GenieSequence shootSequence) {
        // Floors the delay at 100, so decrementing from 100 leaves it at 100; the interval check
        // below then runs as in the increase case, adding 100 back on failure.
        if (shootSequence.getMoveShootDelay() < 100) {
            shootSequence.setMoveShootDelay(100);
        }

        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        if (getFloatInterval(shootSequence) < calcReqInterval(shootSequence)) {
            shootSequence.setMoveShootDelay(shootSequence.getMoveShootDelay() + 100);
            result = GenieTimeLapseConstraintResult.GenieCantPerformMove;
        }

        return result;
    }


    public static void updateGenieSequenceWithNewAngle(GenieSequence genieSequence, double newAngle) {

        // Both angles are rounded before subtracting, so the change is applied in whole units: a
        // current angle of 10.4 and a new one of 12.6 give 13 - 10 = 3 single increments.
        int dif = ((int) Math.round(newAngle)) - Math.round(genieSequence.getMovementAngle());

        if (dif > 0) {
            increaseAngle(genieSequence, dif);
        } else if (dif < 0) {
            decreaseAngle(genieSequence, Math.abs(dif));
        }
    }

    private static void increaseAngle(GenieSequence shootSequence, int dif) {
        for (int i = 0; i < dif; i++) {
            shootSequence.setMovementAngle(shootSequence.getMovementAngle() + 1);
            angleIncCallback(shootSequence);
        }
    }

    private static void decreaseAngle(GenieSequence shootSequence, int dif) {
        for (int i = 0; i < dif; i++) {
            shootSequence.setMovementAngle(shootSequence.getMovementAngle() - 1);
            angleDecCallback(shootSequence);
        }
    }

    /**
     * Caps the angle at 720 by undoing the step. The loop in increaseAngle keeps running, so each
     * further step past the cap is also undone.
     */
    private static void angleIncCallback(GenieSequence shootSequence) {

        if (shootSequence.getMovementAngle() > 720) {
            shootSequence.setMovementAngle(shootSequence.getMovementAngle() - 1);
        }

        // Unlike the delay, an angle change is never refused. If the larger move makes the
        // required interval too long, 60 is added to the recording duration and the interval is
        // set just above the requirement. Playing duration is then recomputed from that interval,
        // and the interval is set again because the required interval depends on playing duration
        // through calcDriveTime.
        if (getFloatInterval(shootSequence) < calcReqInterval(shootSequence)) {

            shootSequence.setRecordingDuration(shootSequence.getRecordingDuration() + 60);
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
            calcPlaytime(shootSequence);
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
        }
    }

    private static void angleDecCallback(GenieSequence shootSequence) {

        // Floor of -720, held the same way. The interval is then re-checked as when increasing.
        if (shootSequence.getMovementAngle() < -720) {
            shootSequence.setMovementAngle(shootSequence.getMovementAngle() + 1);
        }

        if (getFloatInterval(shootSequence) < calcReqInterval(shootSequence)) {

            shootSequence.setRecordingDuration(shootSequence.getRecordingDuration() + 60);
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
            calcPlaytime(shootSequence);
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
        }
    }


    /**
     * dif is the absolute distance to the target, so the direction comes only from which method is
     * called; calling this with a larger target still decrements.
     */
    public static GenieTimeLapseConstraintResult decreaseRecordTimeForGenieSequence(GenieSequence timeLapseSequence, int newRecordTime) {

        int dif = newRecordTime - timeLapseSequence.getRecordingDuration();
        return decreaseRecordTime(timeLapseSequence, Math.abs(dif));
    }


    public static GenieTimeLapseConstraintResult increaseRecordTimeForGenieSequence(GenieSequence timeLapseSequence, int newRecordTime) {

        int dif = newRecordTime - timeLapseSequence.getRecordingDuration();
        return increaseRecordTime(timeLapseSequence, Math.abs(dif));
    }

    /**
     * Steps one unit at a time. recIncCallback always returns Success, so this loop always covers
     * the whole distance.
     */
    private static GenieTimeLapseConstraintResult increaseRecordTime(GenieSequence shootSequence, int dif) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        for (int i = 0; i < dif; i++) {
            shootSequence.setRecordingDuration(shootSequence.getRecordingDuration() + 1);
            result = recIncCallback(shootSequence);

            if (result != GenieTimeLapseConstraintResult.Success) {
                break;
            }
        }

        return result;
    }


    private static GenieTimeLapseConstraintResult decreaseRecordTime(GenieSequence shootSequence, int dif) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        for (int i = 0; i < dif; i++) {
            shootSequence.setRecordingDuration(shootSequence.getRecordingDuration() - 1);
            result = recDecCallback(shootSequence);

            if (result != GenieTimeLapseConstraintResult.Success) {
                break;
            }
        }

        // Round the recording time up to a whole minute
        int secondsToNextMinute = 60 - (shootSequence.getRecordingDuration() % 60);

        // For example, 125 leaves 125 % 60 = 5, so 55 is added, giving 180. A multiple of 60 gives
        // 60 here and is left unchanged.
        if (secondsToNextMinute < 60) {
            shootSequence.setRecordingDuration(shootSequence.getRecordingDuration() + secondsToNextMinute);
        }

        return result;
    }


    private static GenieTimeLapseConstraintResult recIncCallback(GenieSequence shootSequence) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        // The interval is held fixed, so playing duration grows with the recording as recording /
        // (frameRate * interval).
        calcPlaytime(shootSequence);

        // Restores ease toward the preferred value, capped so that twice the ease fits in the
        // playing duration. The cast applies before the division, so a playing duration of 7.8
        // gives 7 / 2 = 3.
        if (shootSequence.getEaseInOutDuration() < shootSequence.getPreferredEaseInOut()) {
            if ((shootSequence.getPreferredEaseInOut() * 2) > shootSequence.getPlayingDuration()) {
                // out of bounds for right now, we still need to set it though
                shootSequence.setEaseInOutDuration((int) shootSequence.getPlayingDuration() / 2);
            } else {
                shootSequence.setEaseInOutDuration(shootSequence.getPreferredEaseInOut());
            }
        }

        return result;
    }

    private static GenieTimeLapseConstraintResult recDecCallback(GenieSequence shootSequence) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        calcPlaytime(shootSequence);

        // Playing duration is floored at 2 and the interval is recomputed for that length. If the
        // interval falls below 1, it is fixed at 1 and the recording is rebuilt as round(2 *
        // frameRate * 1), which undoes the shortening; at 25 fps the recording becomes 50.
        if (shootSequence.getPlayingDuration() < 2) {

            shootSequence.setPlayingDuration(2);

            calcInterval(shootSequence);

            if (shootSequence.getInterval() < 1) {
                shootSequence.setInterval(1);
                result = GenieTimeLapseConstraintResult.ReachedLimitIntervalAndPlaytimeAtMinimum;
                calcRectime(shootSequence);
            }
        }

        // Keeps the ease at no more than half the playing duration after the recompute above.
        if (shootSequence.getPlayingDuration() < (shootSequence.getEaseInOutDuration() * 2)) {
            shootSequence.setEaseInOutDuration((int) shootSequence.getPlayingDuration() / 2);
        }

        // If the shorter recording would need a faster move than the required interval allows, the
        // step is undone by adding 1 back. The interval and playtime are then rebuilt as in the
        // angle callbacks, with playing duration again floored at 2.
        if (getFloatInterval(shootSequence) < calcReqInterval(shootSequence)) {

            shootSequence.setRecordingDuration(shootSequence.getRecordingDuration() + 1);
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
            calcPlaytime(shootSequence);

            if (shootSequence.getPlayingDuration() < 2) {
                shootSequence.setPlayingDuration(2);
            }

            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);

            result = GenieTimeLapseConstraintResult.MoveTooFastForGenie;
        }

        return result;
    }


    /**
     * The stepping result is discarded, so this method and increaseEaseInOutDuration return
     * Success whatever limit was hit.
     */
    public static GenieTimeLapseConstraintResult decreaseEaseInOutDuration(GenieSequence timeLapseSequence, int newEaseInOutDuration) {

        int dif = newEaseInOutDuration - timeLapseSequence.getEaseInOutDuration();
        decreaseEase(timeLapseSequence, Math.abs(dif));

        return GenieTimeLapseConstraintResult.Success;
    }

    public static GenieTimeLapseConstraintResult increaseEaseInOutDuration(GenieSequence timeLapseSequence, int newEaseInOutDuration) {

        int dif = newEaseInOutDuration - timeLapseSequence.getEaseInOutDuration();
        increaseEase(timeLapseSequence, Math.abs(dif));

        return GenieTimeLapseConstraintResult.Success;
    }


    /**
     * Only TotalEaseCannotExceedPlaytime can end this loop early, since that is the only
     * non-Success result easeIncCallback returns.
     */
    private static GenieTimeLapseConstraintResult increaseEase(GenieSequence shootSequence, int dif) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        for (int i = 0; i < dif; i++) {

            shootSequence.setEaseInOutDuration(shootSequence.getEaseInOutDuration() + 1);
            result = easeIncCallback(shootSequence);

            if (result != GenieTimeLapseConstraintResult.Success) {
                break;
            }
        }

        return result;
    }

    private static GenieTimeLapseConstraintResult decreaseEase(GenieSequence shootSequence, int dif) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        for (int i = 0; i < dif; i++) {

            shootSequence.setEaseInOutDuration(shootSequence.getEaseInOutDuration() - 1);
            result = easeDecCallback(shootSequence);

            if (result != GenieTimeLapseConstraintResult.Success) {
                break;
            }
        }

        return result;
    }


    private static GenieTimeLapseConstraintResult easeIncCallback(GenieSequence shootSequence) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        // For example, with a playing duration of 9.5 and an ease of 5, 10 > 9.5, so the ease
        // becomes 9 / 2 = 4.
        if ((shootSequence.getEaseInOutDuration() * 2) > shootSequence.getPlayingDuration()) {
            shootSequence.setEaseInOutDuration((int) shootSequence.getPlayingDuration() / 2);
            result = GenieTimeLapseConstraintResult.TotalEaseCannotExceedPlaytime;
        }

        // A longer ease shortens the constant-speed part (playing duration minus ease) that
        // calcDriveTime divides by. This can raise the required interval, in which case the
        // interval is moved above it and the playtime is recomputed.
        if (getFloatInterval(shootSequence) < calcReqInterval(shootSequence)) {
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
            calcPlaytime(shootSequence);
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
        }

        // The value that survives the clamps becomes the preferred ease, which the record time,
        // playtime and interval callbacks later restore toward.
        shootSequence.setPreferredEaseInOut(shootSequence.getEaseInOutDuration());
        return result;
    }

    private static GenieTimeLapseConstraintResult easeDecCallback(GenieSequence shootSequence) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        // Floors the ease at 1, so decreasing never fails; further steps at the floor leave it at
        // 1.
        if (shootSequence.getEaseInOutDuration() < 1) {
            shootSequence.setEaseInOutDuration(1);
        }

        shootSequence.setPreferredEaseInOut(shootSequence.getEaseInOutDuration());
        return result;
    }

    /**
     * As with record time, dif is an absolute distance. Playing duration is truncated first, so
     * 10.7 with a target of 8 gives 2 steps.
     */
    public static GenieTimeLapseConstraintResult decreasePlayTimeForGenieSequence(GenieSequence timeLapseSequence, int newPlayTime) {

        int dif = newPlayTime - ((int) timeLapseSequence.getPlayingDuration());
        return decreasePlayTime(timeLapseSequence, Math.abs(dif));
    }

    public static GenieTimeLapseConstraintResult increasePlayTimeForGenieSequence(GenieSequence timeLapseSequence, int newPlayTime) {

        int dif = newPlayTime - ((int) timeLapseSequence.getPlayingDuration());
        return increasePlayTime(timeLapseSequence, Math.abs(dif));
    }

    private static GenieTimeLapseConstraintResult increasePlayTime(GenieSequence shootSequence, int dif) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        for (int i = 0; i < dif; i++) {
            shootSequence.setPlayingDuration(shootSequence.getPlayingDuration() + 1);
            result = playtimeIncCallback(shootSequence);

            if (result != GenieTimeLapseConstraintResult.Success) {
                break;
            }
        }

        return result;
    }

    private static GenieTimeLapseConstraintResult decreasePlayTime(GenieSequence shootSequence, int dif) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        for (int i = 0; i < dif; i++) {
            shootSequence.setPlayingDuration(shootSequence.getPlayingDuration() - 1);
            result = playtimeDecCallback(shootSequence);

            if (result != GenieTimeLapseConstraintResult.Success) {
                break;
            }
        }

        return result;
    }


    private static GenieTimeLapseConstraintResult playtimeIncCallback(GenieSequence shootSequence) {

        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        // The interval is recomputed from the recording and the new playtime, so a longer playtime
        // means a shorter interval.
        calcInterval(shootSequence);

        // An interval below 1 means the step went too far. The step is undone and the interval is
        // recomputed from the restored playtime, which overwrites the 1 just set; the non-Success
        // result ends the loop.
        if (shootSequence.getInterval() < 1.0f) {

            shootSequence.setInterval(1f);
            shootSequence.setPlayingDuration(shootSequence.getPlayingDuration() - 1);
            calcInterval(shootSequence);
            result = GenieTimeLapseConstraintResult.PlayTimeTooFastForRecordTime;
        }

        // Checks the required interval as in the other callbacks. On failure, playtime is shrunk
        // to fit and the step is reported as too fast.
        if (getFloatInterval(shootSequence) < calcReqInterval(shootSequence)) {

            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
            calcPlaytime(shootSequence);
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);

            result = GenieTimeLapseConstraintResult.PlayTimeTooFastForRecordTime;
        }

        if (shootSequence.getEaseInOutDuration() < shootSequence.getPreferredEaseInOut()) {
            if ((shootSequence.getPreferredEaseInOut() * 2) > shootSequence.getPlayingDuration()) {
                // out of bounds for right now, we still need to set it though
                shootSequence.setEaseInOutDuration((int) shootSequence.getPlayingDuration() / 2);
            } else {
                shootSequence.setEaseInOutDuration(shootSequence.getPreferredEaseInOut());
            }
        }

        return result;
    }

    private static GenieTimeLapseConstraintResult playtimeDecCallback(GenieSequence shootSequence) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        // Floors playing duration at 2 before the interval is derived from it.
        if (shootSequence.getPlayingDuration() < 2) {
            shootSequence.setPlayingDuration(2);
        }

        calcInterval(shootSequence);

        // Caps the ease and recomputes playtime from the interval derived just above.
        if ((shootSequence.getEaseInOutDuration() * 2) > shootSequence.getPlayingDuration()) {
            shootSequence.setEaseInOutDuration((int) shootSequence.getPlayingDuration() / 2);

            calcPlaytime(shootSequence);
        }

        if (getFloatInterval(shootSequence) < calcReqInterval(shootSequence)) {
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
            calcPlaytime(shootSequence);
            shootSequence.setInterval(calcReqInterval(shootSequence) + 0.05f);
            result = GenieTimeLapseConstraintResult.PlayTimeTooFastForRecordTime;
        }

        return result;
    }


    public static GenieTimeLapseConstraintResult increaseIntervalForGenieSequence(GenieSequence genieSequence) {

        // Adds half a unit, then snaps to the nearest multiple of 0.5 by doubling, rounding and
        // halving: 1.3 becomes 1.8, then 3.6, then 4, then 2.0.
        genieSequence.setInterval(genieSequence.getInterval() + 0.5f);
        float i2 = genieSequence.getInterval() * 2;
        int i = Math.round(i2);
        genieSequence.setInterval((float) i / (float) 2);

        GenieTimeLapseConstraintResult result = intervalIncCallback(genieSequence);

        return result;
    }


    public static GenieTimeLapseConstraintResult decreaseIntervalForGenieSequence(GenieSequence genieSequence) {

        genieSequence.setInterval(genieSequence.getInterval() - 0.5f);
        float i2 = genieSequence.getInterval() * 2;
        int i = Math.round(i2);
        genieSequence.setInterval((float) i / (float) 2);

        GenieTimeLapseConstraintResult result = intervalDecCallback(genieSequence);

        return result;
    }

    private static GenieTimeLapseConstraintResult intervalIncCallback(GenieSequence genieSequence) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        // Holding the interval, playtime is derived from it. A playtime at or below 2 is pinned at
        // 2 and the interval is recomputed, so the interval tops out at recording / (2 *
        // frameRate).
        calcPlaytime(genieSequence);
        if (genieSequence.getPlayingDuration() <= 2) {
            genieSequence.setPlayingDuration(2);
            calcInterval(genieSequence);
            result = GenieTimeLapseConstraintResult.MaximumIntervalForRecordTime;
        }

        // If the implied interval is under the requirement, the interval backs off by 0.5 and
        // playtime is recomputed. This result replaces MaximumIntervalForRecordTime when both
        // apply.
        if (getFloatInterval(genieSequence) < calcReqInterval(genieSequence)) {
            genieSequence.setInterval(genieSequence.getInterval() - 0.5f);
            calcPlaytime(genieSequence);
            result = GenieTimeLapseConstraintResult.GenieCantPerformMove;
        }

        if ((genieSequence.getEaseInOutDuration() * 2) > genieSequence.getPlayingDuration()) {
            // out of bounds for right now, we still need to set it though
            genieSequence.setEaseInOutDuration((int) genieSequence.getPlayingDuration() / 2);
        }

        return result;
    }

    private static GenieTimeLapseConstraintResult intervalDecCallback(GenieSequence genieSequence) {
        GenieTimeLapseConstraintResult result = GenieTimeLapseConstraintResult.Success;

        // Floors the interval at 1.0 before playtime is derived from it.
        if (genieSequence.getInterval() < 1.0f) {
            genieSequence.setInterval(1f);
        }

        calcPlaytime(genieSequence);


        // A shorter interval means a longer playtime and a faster move. When the requirement is
        // not met, the interval is set just above it, and set again after playtime is recomputed.
        if (getFloatInterval(genieSequence) < calcReqInterval(genieSequence)) {
            genieSequence.setInterval(calcReqInterval(genieSequence) + 0.05f);
            result = GenieTimeLapseConstraintResult.IntervalTooShortForRecordTime;
            calcPlaytime(genieSequence);
            genieSequence.setInterval(calcReqInterval(genieSequence) + 0.05f);
        }

        if (genieSequence.getEaseInOutDuration() < genieSequence.getPreferredEaseInOut()) {
            if ((genieSequence.getPreferredEaseInOut() * 2) > genieSequence.getPlayingDuration()) {
                // out of bounds for right now, we still need to set it though
                genieSequence.setEaseInOutDuration((int) genieSequence.getPlayingDuration() / 2);
            } else {
                genieSequence.setEaseInOutDuration(genieSequence.getPreferredEaseInOut());
            }
        }

        return result;
    }


    /**
     * Returns a drive time in the same unit as the delay and shutter signal; calcReqInterval
     * divides the sum by 1000. A rounded angle of 0 means no movement and returns 0. Otherwise the
     * per-frame movement over the non-easing part of the playtime picks a value from the table
     * below.
     */
    private static float calcDriveTime(GenieSequence timeLapseSequence) {

        float result;

        // Check if we are not moving
        if (Math.round(timeLapseSequence.getMovementAngle()) == 0) {

            return 0;
        }

        // How many steps at normal (not easing speed)?
        float stepsPerFrame = Math.abs(timeLapseSequence.getMovementAngle()) /
                ((timeLapseSequence.getPlayingDuration() - (float) timeLapseSequence.getEaseInOutDuration()) *
                        timeLapseSequence.getFrameRate());

        // Buckets the per-frame movement. For angle 90, playing duration 10, ease 2 and 25 fps,
        // the movement is 90 / (8 * 25) = 0.45, and 0.45 / 0.0536 ≈ 8.40 rounds to 8, so the
        // category is 9 and the result is 840. Any quotient below half a bucket falls in category
        // 1.
        int stepsCategory = Math.round((stepsPerFrame / 0.0536f)) + 1;
        // half is a ten-times finer quotient, used only by the default branch. For a per-frame
        // movement of 0.6, the category is 12 and half is round(111.9) = 112, which gives 912.
        int half = Math.round((stepsPerFrame / 0.00536f));

        switch (stepsCategory) {
            case 1:
                result = 200;
                break;

            case 2:
                result = 400;
                break;

            case 3:
                result = 580;
                break;

            case 4:
                result = 660;
                break;


            case 5:
                result = 560;
                break;


            case 6:
                result = 640;
                break;


            case 7:
                result = 710;
                break;


            case 8:
                result = 780;
                break;


            case 9:
                result = 840;
                break;


            case 10:
                result = 900;
                break;


            default:
                result = 800 + half;
                break;

        }

        return result;
    }

    /**
     * Worked example: a drive time of 840, a delay of 200 and a shutter signal of 100 give (840 +
     * 200 + 100) / 1000 = 1.14.
     */
    private static float calcReqInterval(GenieSequence timeLapseSequence) {

        float drive = calcDriveTime(timeLapseSequence);
        float inter = (drive + timeLapseSequence.getMoveShootDelay() + SettingsUtils.sharedInstance().getShutterSignal()) / 1000; // driveTime + delay + shutterSignal, in seconds
        return inter;
    }

    /**
     * The interval implied by the current recording and playing durations, computed without being
     * stored: a recording of 3600 at 25 fps with a playing duration of 24 gives 6.0. calcInterval
     * computes the same value and stores it.
     */
    private static float getFloatInterval(GenieSequence timeLapseSequence) {
        float inter = (timeLapseSequence.getRecordingDuration()) / (timeLapseSequence.getFrameRate() * timeLapseSequence.getPlayingDuration());
        return inter;
    }


    private static void calcInterval(GenieSequence timeLapseSequence) {
        float inter = (timeLapseSequence.getRecordingDuration()) / (timeLapseSequence.getFrameRate() * timeLapseSequence.getPlayingDuration());
        timeLapseSequence.setInterval(inter);
    }

    private static void roundInterval(GenieSequence timeLapseSequence) {
        timeLapseSequence.setInterval((float) Math.round(timeLapseSequence.getInterval()));
    }

    /**
     * Inverse of the interval formula, holding the interval: 3600 / (25 * 6) = 24.
     */
    private static void calcPlaytime(GenieSequence timeLapseSequence) {

        float interval = (float) timeLapseSequence.getRecordingDuration() / (timeLapseSequence.getFrameRate() * timeLapseSequence.getInterval());
        timeLapseSequence.setPlayingDuration(interval);
    }


    /**
     * Rebuilds the recording duration from playtime, frame rate and interval, rounded to a whole
     * number.
     */
    private static void calcRectime(GenieSequence timeLapseSequence) {

        int rectime = Math.round(timeLapseSequence.getPlayingDuration() * timeLapseSequence.getFrameRate() * timeLapseSequence.getInterval());
        timeLapseSequence.setRecordingDuration(rectime);
    }

    /**
     * Outcome of a change. Success means the change went through without a limit; each other value
     * names the limit that clamped, reverted or stopped a step.
     */
    public enum GenieTimeLapseConstraintResult {
        Success,
        PlayTimeTooFastForRecordTime,
        ReachedLimitIntervalAndPlaytimeAtMinimum,
        MoveTooFastForGenie,
        TotalEaseCannotExceedPlaytime,
        MaximumIntervalForRecordTime,
        GenieCantPerformMove, IntervalTooShortForRecordTime
    }
}
