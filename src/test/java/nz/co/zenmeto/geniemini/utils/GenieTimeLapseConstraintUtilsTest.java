/*
 * Tests the time-lapse timing rules: how record time, play time, interval and move angle are kept
 * within limits when one is stepped, and which result each step reports. timeLapse builds a fresh
 * time-lapse sequence and derives its play time. assertTimes checks all three times, with 0.01 s
 * tolerance on play time and 0.001 s on the interval. Play time counts frames at 30 per second:
 * 2400 s at a 2 s interval is 1200 frames, which plays for 40 s.
 */
package nz.co.zenmeto.geniemini.utils;

import static org.junit.Assert.assertEquals;
import static nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.IntervalTooShortForRecordTime;
import static nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.MaximumIntervalForRecordTime;
import static nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.MoveTooFastForGenie;
import static nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.PlayTimeTooFastForRecordTime;
import static nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.ReachedLimitIntervalAndPlaytimeAtMinimum;
import static nz.co.zenmeto.geniemini.utils.GenieTimeLapseConstraintUtils.GenieTimeLapseConstraintResult.Success;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.model.GenieSequence;

/** The time-lapse rules behind the timing panels: 30 fps, 200 ms shutter signal and move-shoot delay. */
public class GenieTimeLapseConstraintUtilsTest extends AppTest {

    /** The app's new time-lapse: 90° over 40 min, 2 s interval, so 40 s of play time. */
    private static GenieSequence timeLapse(int recordSeconds, float interval) {
        GenieSequence sequence = new GenieSequence((byte) 0);
        sequence.setRecordingDuration(recordSeconds);
        sequence.setInterval(interval);
        // The recalculation comes after both setters so the play time reflects the record time and
        // interval just set.
        sequence.recalculatePlayingDurationForTimeLapse();
        return sequence;
    }

    private static void assertTimes(int record, float play, float interval, GenieSequence sequence) {
        assertEquals(record, sequence.getRecordingDuration());
        assertEquals(play, sequence.getPlayingDuration(), 0.01);
        assertEquals(interval, sequence.getInterval(), 0.001);
    }

    @Test
    public void recordTimeGoesDownToTheMinimumOrToWhereTheGenieCannotKeepUp() {
        // With no move, record time falls from 2400 s to 60 s and the interval to 1 s. That leaves
        // 60 frames, the 2 s play-time floor.
        GenieSequence still = timeLapse(2400, 2f);
        still.setMovementAngle(0);
        assertEquals(ReachedLimitIntervalAndPlaytimeAtMinimum, GenieTimeLapseConstraintUtils.decreaseRecordTimeForGenieSequence(still, 0));
        assertTimes(60, 2f, 1f, still); // 2 s of play at one frame a second

        // With the default 90° move, the same call stops earlier, at 120 s, and reports
        // MoveTooFastForGenie.
        GenieSequence moving = timeLapse(2400, 2f);
        assertEquals(MoveTooFastForGenie, GenieTimeLapseConstraintUtils.decreaseRecordTimeForGenieSequence(moving, 0));
        assertTimes(120, 2f, 1.81f, moving); // the interval 0.05 s above what 90° needs
    }

    @Test
    public void playTimeStaysWithinAOneSecondIntervalAndTwoSeconds() {
        GenieSequence sequence = timeLapse(2400, 2f);
        // A request for 100 s is capped at 80 s, because the interval drops to its 1 s floor. 2400
        // s at 1 s is 2400 frames, 80 s at 30 fps.
        assertEquals(PlayTimeTooFastForRecordTime, GenieTimeLapseConstraintUtils.increasePlayTimeForGenieSequence(sequence, 100));
        assertTimes(2400, 80f, 1f, sequence);

        GenieSequence shortest = timeLapse(60, 1f);
        shortest.setMovementAngle(0);
        // 60 s at 1 s already gives only 2 s of play, so a longer play time is refused. A shorter
        // one is held at 2 s even though Success is returned.
        assertEquals(PlayTimeTooFastForRecordTime, GenieTimeLapseConstraintUtils.increasePlayTimeForGenieSequence(shortest, 3));
        assertTimes(60, 2f, 1f, shortest);
        assertEquals(Success, GenieTimeLapseConstraintUtils.decreasePlayTimeForGenieSequence(shortest, 1));
        assertTimes(60, 2f, 1f, shortest);
    }

    @Test
    public void intervalStepsInHalfSecondsWithinItsLimits() {
        // The step from 1.3 s lands on 2.0 s, not 1.8 s, so a step does not simply add half a
        // second to a value that is not a half-second multiple.
        GenieSequence sequence = timeLapse(2400, 1.3f);
        assertEquals(Success, GenieTimeLapseConstraintUtils.increaseIntervalForGenieSequence(sequence));
        assertEquals(2f, sequence.getInterval(), 0.001);
        // From 1.2 s a half-second step down would go below a second, so the interval stops at 1 s
        // and play time follows to 80 s.
        sequence.setInterval(1.2f);
        assertEquals(Success, GenieTimeLapseConstraintUtils.decreaseIntervalForGenieSequence(sequence));
        assertTimes(2400, 80f, 1f, sequence); // never below a second

        // 180 s at 2 s is 90 frames, 3 s of play; stepping to 1.5 s gives 120 frames, 4 s. The
        // next step down is refused with IntervalTooShortForRecordTime, and the interval is left
        // at 1.492 s, not a half-second value.
        GenieSequence threeMinutes = timeLapse(180, 2f);
        assertEquals(Success, GenieTimeLapseConstraintUtils.decreaseIntervalForGenieSequence(threeMinutes));
        assertTimes(180, 4f, 1.5f, threeMinutes);
        assertEquals(IntervalTooShortForRecordTime, GenieTimeLapseConstraintUtils.decreaseIntervalForGenieSequence(threeMinutes));
        assertTimes(180, 4.32f, 1.492f, threeMinutes); // 0.05 s above what 90° in this play time needs

        GenieSequence shortest = timeLapse(60, 1f);
        shortest.setMovementAngle(0);
        // At 60 s and 1 s, play time is already at its 2 s floor. A 1.5 s interval would give 40
        // frames, 1.33 s, so the step up is refused and nothing changes.
        assertEquals(MaximumIntervalForRecordTime, GenieTimeLapseConstraintUtils.increaseIntervalForGenieSequence(shortest));
        assertTimes(60, 2f, 1f, shortest);
    }

    @Test
    public void widerMovesStopAtTwoTurnsAndLengthenTheRecordTimeByWholeMinutes() {
        GenieSequence sequence = timeLapse(2400, 2f);
        // 800° is clamped to 720° (two turns) and −800° to −720°. With a 2 s interval all three
        // times stay as they were.
        GenieTimeLapseConstraintUtils.updateGenieSequenceWithNewAngle(sequence, 800);
        assertEquals(720f, sequence.getMovementAngle(), 0);
        assertTimes(2400, 40f, 2f, sequence);
        GenieTimeLapseConstraintUtils.updateGenieSequenceWithNewAngle(sequence, -800);
        assertEquals(-720f, sequence.getMovementAngle(), 0);

        // At a 1 s interval the 720° move lengthens the record time by two whole minutes, to 2520
        // s. The interval becomes 1.16 s, and play time follows: 2520 / 1.16 ≈ 2172 frames, 72.41
        // s at 30 fps.
        GenieSequence oneSecond = timeLapse(2400, 1f);
        GenieTimeLapseConstraintUtils.updateGenieSequenceWithNewAngle(oneSecond, 720);
        assertTimes(2520, 72.41f, 1.16f, oneSecond);
    }
}
