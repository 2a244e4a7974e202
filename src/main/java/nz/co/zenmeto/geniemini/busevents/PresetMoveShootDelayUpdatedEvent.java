/*
 * Carries an updated preset move-shoot delay as an int, which is read back through
 * getupdatedMoveShootDelay.
 */
package nz.co.zenmeto.geniemini.busevents;

public class PresetMoveShootDelayUpdatedEvent {
    private int mUpdatedMoveShootDelay;

    public PresetMoveShootDelayUpdatedEvent(int updatedMoveShootDelay) {
        mUpdatedMoveShootDelay = updatedMoveShootDelay;
    }

    public int getupdatedMoveShootDelay() {
        return mUpdatedMoveShootDelay;
    }
}
