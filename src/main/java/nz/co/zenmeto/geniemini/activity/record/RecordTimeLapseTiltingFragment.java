/*
 * Has no members and takes every time-lapse screen behaviour unchanged from
 * RecordTimeLapseFragment.
 */
package nz.co.zenmeto.geniemini.activity.record;

public class RecordTimeLapseTiltingFragment extends RecordTimeLapseFragment {

}
