/*
 * Does the phone's part for the app under Robolectric, and no more: external storage mounted and
 * the Bluetooth adapter on before the Application is created, the launcher activity started from
 * the manifest, the activities the app starts brought up on top, finished ones taken down with
 * their results handed back, and the main looper run against real time.
 */
package nz.co.zenmeto.geniemini.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Drives the app's activities under Robolectric as a stack of screens. Each activity the app
 * starts is built, set up and put on top, while the one below is paused and then stopped. Each
 * activity that finishes is removed, its result is passed to its caller if that caller is still on
 * the stack, and the new top is restarted and resumed. settle repeats this until a pass changes
 * nothing, and run and runUntil advance the main looper in small steps that follow real time.
 */
public class Phone {
    private static final long STEP_MILLIS = 10;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> mScreens = new ArrayList<>();
    private final List<Intent> mOtherApps = new ArrayList<>();
    private final Application mApplication;

    private Phone() {
        mApplication = RuntimeEnvironment.getApplication();
    }

    /** Mounts storage and switches Bluetooth on, then lets Robolectric create the Application. */
    public static Phone switchOn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Phone phone = new Phone();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, android.provider.MediaStore.AUTHORITY);
        return phone;
    }

    public Application getApplication() {
        return mApplication;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as tapping the app's icon does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApplication.getPackageName());
        List<ResolveInfo> launchers = mApplication.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(mApplication, launchers.get(0).activityInfo.name);
        bringUp(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("Expected " + type.getSimpleName() + " on top but was " + describe(top));
        }
        return (T) top;
    }

    public int size() {
        return mScreens.size();
    }

    /** Intents the app started for other apps (browser, video, gallery, camera), oldest first. */
    public List<Intent> getOtherAppIntents() {
        return mOtherApps;
    }

    /** The system back key. */
    public void back() {
        // This calls onBackPressed directly, without the key event that Android's window would
        // dispatch first.
        top().onBackPressed();
        settle();
    }

    /** Runs the main looper with real time for the given milliseconds. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs like run() until the condition holds; fails after the limit. */
    public void runUntil(String what, long limitMillis, Condition condition) {
        long end = System.currentTimeMillis() + limitMillis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; on top: " + describe(top()));
            }
            step();
        }
    }

    public interface Condition {
        boolean holds();
    }

    private void step() {
        long start = System.currentTimeMillis();
        try {
            Thread.sleep(STEP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, System.currentTimeMillis() - start)));
        settle();
    }

    /** Brings up started activities and takes down finished ones until nothing changes. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult started = shadowOf(mApplication).getNextStartedActivityForResult();
            if (started != null) {
                bringUp(started.intent, started.requestCode);
                changed = true;
            }
            for (int i = mScreens.size() - 1; i >= 0; i--) {
                if (mScreens.get(i).controller.get().isFinishing()) {
                    takeDown(i);
                    changed = true;
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void bringUp(Intent intent, int requestCode) {
        ResolveInfo info = mApplication.getPackageManager().resolveActivity(intent, 0);
        if (intent.getComponent() == null || info == null
                || !intent.getComponent().getPackageName().equals(mApplication.getPackageName())) {
            // Unlike Android, which would start the other app, an intent that points outside this
            // package is only recorded here, and nothing new comes up on top.
            mOtherApps.add(intent);
            return;
        }
        Screen caller = mScreens.isEmpty() ? null : mScreens.get(mScreens.size() - 1);
        if (caller != null) {
            caller.controller.pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            mScreens.add(new Screen(Robolectric.buildActivity(type, intent).setup(), caller, requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (caller != null) {
            caller.controller.stop();
        }
    }

    private void takeDown(int index) {
        Screen screen = mScreens.remove(index);
        boolean wasTop = index == mScreens.size();
        Activity activity = screen.controller.get();
        if (wasTop) {
            screen.controller.pause();
        }
        if (screen.requestCode >= 0 && screen.caller != null && mScreens.contains(screen.caller)) {
            shadowOf(screen.caller.controller.get()).callOnActivityResult(screen.requestCode,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (wasTop && !mScreens.isEmpty()) {
            mScreens.get(mScreens.size() - 1).controller.restart().resume();
        }
        screen.controller.stop().destroy();
    }

    // region What the screen shows

    /** The activity on top, and the texts and buttons it shows. */
    public String describeScreen() {
        Activity top = top();
        StringBuilder text = new StringBuilder("Screen: ").append(describe(top)).append('\n');
        if (top != null) {
            collect(top.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static String describe(Activity activity) {
        return activity == null ? "nothing" : activity.getClass().getSimpleName();
    }

    private void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof android.widget.Button ? "[button] " : "";
            text.append("  ").append(kind).append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            String kind = view instanceof ImageButton ? "  [image button] " : "  [image] ";
            text.append(kind).append(view.getResources().getResourceEntryName(view.getId())).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    // endregion
}
