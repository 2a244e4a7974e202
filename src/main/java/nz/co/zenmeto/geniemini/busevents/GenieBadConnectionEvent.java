/*
 * Carries the GenieMini whose connection was judged bad, so subscribers know which device is
 * meant.
 */
package nz.co.zenmeto.geniemini.busevents;

import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public class GenieBadConnectionEvent {
    private GenieMini mGenieMini;

    public GenieBadConnectionEvent(GenieMini genieMini) {
        this.mGenieMini = genieMini;
    }

    public GenieMini getGenieMini() {
        return mGenieMini;
    }
}
