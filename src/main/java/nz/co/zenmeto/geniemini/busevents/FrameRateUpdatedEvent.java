/*
 * Carries an updated frame rate as an int, fixed at construction.
 */
package nz.co.zenmeto.geniemini.busevents;

public class FrameRateUpdatedEvent {
    private int mUpdatedFrameRate;

    public FrameRateUpdatedEvent(int updatedFrameRate) {
        mUpdatedFrameRate = updatedFrameRate;
    }

    public int getUpdatedFrameRate() {
        return mUpdatedFrameRate;
    }
}
