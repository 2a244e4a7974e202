/*
 * Field-less signal that the time-lapse presets have changed.
 */
package nz.co.zenmeto.geniemini.busevents;

public class TimeLapsePresetsChangedEvent {

    public TimeLapsePresetsChangedEvent() {
    }
}
