/*
 * Tests the video timing rules: speed, play time and ease-in/out duration are stepped, and each
 * step's result is checked with the values that follow from it. JUnit runs defaultVideo before
 * every test, so each test starts from a fresh default video sequence and changes do not carry
 * between tests.
 */
package nz.co.zenmeto.geniemini.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.GenieVideoConstraintUtils.GenieConstraintResult;

/** The limits the video panels rest on: speed 1..100 %, play time of 2 s or more, ease within the play time. */
public class GenieVideoConstraintUtilsTest extends AppTest {
    private GenieSequence video;

    @Before
    public void defaultVideo() {
        // 90 degrees in 11 s with 2 s of ease: 94 %.
        video = new GenieSequence((byte) 1);
    }

    @Test
    public void speedStaysWithinOneToAHundredPercentAndSetsThePlayTime() {
        // Every one of the 100 steps down must return Success, including the one that brings the
        // speed to 1 %. The preferred speed follows the speed, and at 1 % the play time stretches
        // to 852 s.
        for (int i = 0; i < 100; i++) {
            assertEquals(GenieConstraintResult.Success, GenieVideoConstraintUtils.decreaseSpeedForGenieSequence(video));
        }
        assertEquals(1, video.getSpeed());
        assertEquals(1, video.getPreferredSpeed());
        assertEquals(852f, video.getPlayingDuration(), 0f);

        // Stepping back up ends at 100 %, where the play time is 11 s.
        for (int i = 0; i < 100; i++) {
            assertEquals(GenieConstraintResult.Success, GenieVideoConstraintUtils.increaseSpeedForGenieSequence(video));
        }
        assertEquals(100, video.getSpeed());
        assertEquals(11f, video.getPlayingDuration(), 0f);
    }

    @Test
    public void playTimeAndSpeedStopAtTheShortestMove() {
        // A 10° move shortens the play time to 4 s. Play time then steps down to its 2 s floor,
        // where a request for 1 s reports ErrorMinimumPlaytimeReached. The ease ends at 1 s, half
        // of 2 s, and the speed stays at 94 %.
        GenieVideoConstraintUtils.updateGenieSequenceWithNewAngle(video, 10);
        assertEquals(4f, video.getPlayingDuration(), 0f);

        assertEquals(GenieConstraintResult.Success, GenieVideoConstraintUtils.decreasePlayTimeForGenieSequence(video, 3));
        assertEquals(GenieConstraintResult.Success, GenieVideoConstraintUtils.decreasePlayTimeForGenieSequence(video, 2));
        assertEquals(GenieConstraintResult.ErrorMinimumPlaytimeReached, GenieVideoConstraintUtils.decreasePlayTimeForGenieSequence(video, 1));
        assertEquals(2f, video.getPlayingDuration(), 0f);
        assertEquals(1, video.getEaseInOutDuration());
        assertEquals(94, video.getSpeed());

        // With no angle left, even 2 s is too long at any speed: the step up is taken back.
        GenieVideoConstraintUtils.updateGenieSequenceWithNewAngle(video, 0);
        // The speed is read first so the test can check that the refused step puts it back.
        int speed = video.getSpeed();
        assertEquals(GenieConstraintResult.ErrorMaximumSpeedForDurationReached, GenieVideoConstraintUtils.increaseSpeedForGenieSequence(video));
        assertEquals(speed, video.getSpeed());
        assertEquals(2f, video.getPlayingDuration(), 0f);
    }

    @Test
    public void easeStaysBetweenOneSecondAndHalfThePlayTime() {
        // Ten steps up end at 9 s of ease, with play time lengthened to 19 s so twice the ease
        // still fits, and with the speed left at 94 %.
        for (int i = 0; i < 10; i++) {
            GenieVideoConstraintUtils.increaseEaseInOutDuration(video, video.getEaseInOutDuration() + 1);
        }
        assertEquals(9, video.getEaseInOutDuration());
        assertEquals(19f, video.getPlayingDuration(), 0f);
        assertEquals(94, video.getSpeed());

        // Ten steps down stop at the 1 s floor. Unlike the steps up, these lower the speed, to 45
        // %.
        for (int i = 0; i < 10; i++) {
            GenieVideoConstraintUtils.decreaseEaseInOutDuration(video, video.getEaseInOutDuration() - 1);
        }
        assertEquals(1, video.getEaseInOutDuration());
        assertTrue(video.getEaseInOutDuration() * 2 <= video.getPlayingDuration());
        assertEquals(45, video.getSpeed());
    }
}
