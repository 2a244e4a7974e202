/*
 * Carries an updated preset HDR value as a float, fixed at construction.
 */
package nz.co.zenmeto.geniemini.busevents;

public class PresetHdrUpdatedEvent {
    private float mUpdatedHdr;

    public PresetHdrUpdatedEvent(float updatedHdr) {
        mUpdatedHdr = updatedHdr;
    }

    public float getUpdatedHdr() {
        return mUpdatedHdr;
    }
}
