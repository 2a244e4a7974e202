package nz.co.zenmeto.geniemini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import nz.co.zenmeto.geniemini.activity.record.RecordActivity;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.host.GenieStandIn;
import nz.co.zenmeto.geniemini.host.Phone;
import nz.co.zenmeto.geniemini.utils.SystemTimerUtils;

/** Runs the app as the start does: a phone switched on, the launcher activity, the Genie stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
    protected Phone phone;
    protected GenieStandIn genie;

    @Before
    public void switchOn() {
        phone = Phone.switchOn();
    }

    @After
    public void switchOff() {
        if (GenieService.getInstance() != null) {
            GenieService.getInstance().shutdown();
        }
        SystemTimerUtils.sharedInstance().stopTicking();
    }

    /** A Genie nearby, advertising, reporting the given firmware version. */
    protected GenieStandIn genieNearby(String firmwareVersion) {
        genie = new GenieStandIn("C0:FF:EE:00:00:01", "GENIE MINI");
        genie.setFirmwareVersion(firmwareVersion);
        genie.startAdvertising();
        return genie;
    }

    /** Starts the app as on any start after the first, so no first-run screens come up. */
    protected Activity startAgain() {
        phone.getApplication().getSharedPreferences("first_time", Context.MODE_PRIVATE)
                .edit().putBoolean("not_first_time", false).commit();
        return phone.launch();
    }

    /** Opens the connection screen from the action bar and taps the Genie's row, as a user does. */
    protected GenieMini connectFromActionBar() {
        tap(R.id.connect_action_button);
        phone.runUntil("the Genie in the list", 5000, () -> listRows(R.id.connections_list) > 0);
        tapRow(R.id.connections_list, 0);
        phone.runUntil("the Genie ready", 10000, () -> connectedGenie() != null
                && connectedGenie().getGenieConnectionHelper().isReady());
        return connectedGenie();
    }

    /** Home with the Genie connected, then the mode's button (btn_timelapse, btn_video), then New. */
    protected RecordActivity openNewRecordScreen(int modeButton) {
        genieNearby("1.3.6");
        tapNew(modeButton);
        return phone.top(RecordActivity.class);
    }

    /** Home with the nearby Genie connected, then the mode's button, then New. */
    protected void tapNew(int modeButton) {
        startAgain();
        connectFromActionBar();
        phone.back();
        tap(modeButton);
        tap(R.id.new_preset_button);
    }

    /** Runs the phone's clock, which is the Genie's, and the app's queued Bluetooth tasks ahead of real time. */
    protected void genieTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        phone.settle();
    }

    protected GenieMini connectedGenie() {
        return GenieService.getInstance().getConnectedActiveGenieMiniForPlatformType((byte) 0);
    }

    protected void tap(int id) {
        View view = phone.top().findViewById(id);
        if (view == null) {
            throw new AssertionError("No view " + phone.top().getResources().getResourceEntryName(id) + " on " + phone.describeScreen());
        }
        view.performClick();
        phone.settle();
    }

    protected int listRows(int listId) {
        ListView list = phone.top().findViewById(listId);
        return list == null ? 0 : list.getCount();
    }

    protected void tapRow(int listId, int row) {
        ListView list = phone.top().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        phone.settle();
    }

    /** A short press on a repeat button (value_plus_button, value_minus_button): one step. */
    protected void press(int id) {
        View button = phone.top().findViewById(id);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 1, 1, 0));
        phone.settle();
    }

    /** A finger moved dx pixels sideways across the view in 50 ms: a drag, and past 100 px a swipe. */
    protected void swipe(View view, float dx) {
        long start = SystemClock.uptimeMillis();
        float y = Math.max(0, view.getHeight() - 2);
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 5; i++) {
            int action = i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, 200 + dx * i / 5, y, 0));
        }
        phone.settle();
    }
}
