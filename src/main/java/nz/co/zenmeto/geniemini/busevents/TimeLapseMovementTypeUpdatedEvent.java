/*
 * Carries an updated time-lapse movement type as a single byte, so it can only hold values from
 * -128 to 127.
 */
package nz.co.zenmeto.geniemini.busevents;

public class TimeLapseMovementTypeUpdatedEvent {
    private byte mUpdatedTimeLapseMovementType;

    public TimeLapseMovementTypeUpdatedEvent(byte updatedTimeLapseMovementType) {
        mUpdatedTimeLapseMovementType = updatedTimeLapseMovementType;
    }

    public byte getUpdatedTimeLapseMovementType() {
        return mUpdatedTimeLapseMovementType;
    }
}
