/*
 * Carries the GenieMini whose status changed, so subscribers can read its current state.
 */
package nz.co.zenmeto.geniemini.busevents;

import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class GenieStatusUpdatedEvent {
    GenieMini mUpdatedGenie;

    public GenieStatusUpdatedEvent(GenieMini updatedGenie) {
        mUpdatedGenie = updatedGenie;
    }

    public GenieMini getUpdatedGenie() {
        return mUpdatedGenie;
    }
}
