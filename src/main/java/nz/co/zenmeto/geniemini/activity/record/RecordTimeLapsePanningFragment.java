/*
 * Adds nothing of its own and inherits all time-lapse screen behaviour from
 * RecordTimeLapseFragment.
 */
package nz.co.zenmeto.geniemini.activity.record;

public class RecordTimeLapsePanningFragment extends RecordTimeLapseFragment {

}
