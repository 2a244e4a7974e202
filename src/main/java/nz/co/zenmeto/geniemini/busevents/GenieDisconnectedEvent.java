package nz.co.zenmeto.geniemini.busevents;

/**
 * Event indicating that the Genie has been disconnected.
 */
public class GenieDisconnectedEvent {
}
