package nz.co.zenmeto.geniemini.busevents;

import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

/**
 * Event indicating that the Genie is now ready.
 */
public class GenieReadyEvent {
    /**
     * The device that became ready, as passed to the constructor.
     */
    GenieMini mGenie;

    public GenieReadyEvent(GenieMini genie) {
        this.mGenie = genie;
    }

    public GenieMini getGenie() {
        return mGenie;
    }
}
