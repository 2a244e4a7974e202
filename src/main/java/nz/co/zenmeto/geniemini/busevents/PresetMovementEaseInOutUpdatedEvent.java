/*
 * Carries an updated preset movement ease value as an int, which is read back through
 * getUpdatedMovementEaseIn.
 */
package nz.co.zenmeto.geniemini.busevents;

public class PresetMovementEaseInOutUpdatedEvent {
    private int mUpdatedMovementEaseIn;

    public PresetMovementEaseInOutUpdatedEvent(int updatedMovementEaseIn) {
        mUpdatedMovementEaseIn = updatedMovementEaseIn;
    }

    public int getUpdatedMovementEaseIn() {
        return mUpdatedMovementEaseIn;
    }
}
