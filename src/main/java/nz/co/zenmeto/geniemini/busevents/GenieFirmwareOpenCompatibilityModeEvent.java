/*
 * Field-less signal to open the firmware compatibility mode.
 */
package nz.co.zenmeto.geniemini.busevents;

public class GenieFirmwareOpenCompatibilityModeEvent {
}
