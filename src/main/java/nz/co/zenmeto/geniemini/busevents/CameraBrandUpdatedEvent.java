/*
 * Carries an updated camera brand code as an int, fixed when the event is built.
 */
package nz.co.zenmeto.geniemini.busevents;

public class CameraBrandUpdatedEvent {
    private int mUpdatedCameraBrand;

    public CameraBrandUpdatedEvent(int UpdatedCameraBrand) {
        mUpdatedCameraBrand = UpdatedCameraBrand;
    }

    public int getUpdatedCameraBrand() {
        return mUpdatedCameraBrand;
    }
}
