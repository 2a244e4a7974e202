/*
 * Field-less signal that battery data changed; it carries no values.
 */
package nz.co.zenmeto.geniemini.busevents;

public class GenieBatteryUpdatedEvent {
}
