/*
 * Carries an updated shutter signal mode as an int, fixed at construction.
 */
package nz.co.zenmeto.geniemini.busevents;

public class ShutterSignalUpdatedEvent {
    private int mUpdatedShutterSignal;

    public ShutterSignalUpdatedEvent(int updateShutterSignalMode) {
        mUpdatedShutterSignal = updateShutterSignalMode;
    }

    public int getUpdatedShutterSignal() {
        return mUpdatedShutterSignal;
    }
}
