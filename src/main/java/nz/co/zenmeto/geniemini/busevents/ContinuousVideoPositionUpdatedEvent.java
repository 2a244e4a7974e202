/*
 * Carries a new continuous-video position as a float, set once at construction.
 */
package nz.co.zenmeto.geniemini.busevents;

public class ContinuousVideoPositionUpdatedEvent {
    float mNewPosition;

    public ContinuousVideoPositionUpdatedEvent(float newPosition) {
        mNewPosition = newPosition;
    }

    public float getNewPosition() {
        return mNewPosition;
    }
}
