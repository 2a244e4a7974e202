/*
 * Carries the updated GenieSequence preset and hands subscribers the same object reference that
 * was passed in.
 */
package nz.co.zenmeto.geniemini.busevents;

import nz.co.zenmeto.geniemini.model.GenieSequence;

public class PresetUpdatedEvent {
    private GenieSequence mUpdatedPreset;

    public PresetUpdatedEvent(GenieSequence updatedPreset) {
        mUpdatedPreset = updatedPreset;
    }

    public GenieSequence getUpdatedPreset() {
        return mUpdatedPreset;
    }
}
