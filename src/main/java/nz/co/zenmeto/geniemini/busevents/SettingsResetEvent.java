package nz.co.zenmeto.geniemini.busevents;

/**
 * Event is triggered when the settings have been reset.
 */
public class SettingsResetEvent {
}
