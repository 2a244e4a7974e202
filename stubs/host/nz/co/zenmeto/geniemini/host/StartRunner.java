/*
 * The start: runs the app under Robolectric as a phone would. It switches the phone on (storage
 * mounted, Bluetooth on), sets the Genie stand-in advertising and, when asked, the firmware
 * server stand-in serving, launches the manifest's launcher activity, runs the main looper with
 * real time, then prints the screen on top and saves a screenshot to target/screen.png.
 *
 * Settings (Java system properties, given to mvn with -D):
 *   start.seconds       how long to run before the steps (default 8)
 *   start.genie         "off" for no Genie nearby; its firmware version otherwise (default 1.3.6)
 *   start.server        a firmware version for the firmware server stand-in to offer (default: no server)
 *   start.steps         what the user does, separated by ';': an id to tap (btn_timelapse),
 *                       item:<list id>:<row> to tap a list row, press:<id> to hold a panel's
 *                       minus/plus for one step, back, or wait:<milliseconds>;
 *                       the screen is printed after each step
 */
package nz.co.zenmeto.geniemini.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws IOException {
        FirmwareServerStandIn server = null;
        String serverVersion = System.getProperty("start.server");
        if (serverVersion != null) {
            server = new FirmwareServerStandIn(serverVersion, firmwareImage());
        }

        Phone phone = Phone.switchOn();
        String genieVersion = System.getProperty("start.genie", "1.3.6");
        if (!"off".equals(genieVersion)) {
            GenieStandIn genie = new GenieStandIn("C0:FF:EE:00:00:01", "GENIE MINI");
            genie.setFirmwareVersion(genieVersion);
            genie.setFirmwareVersionAfterUpdate(serverVersion != null ? serverVersion : "1.3.6");
            genie.startAdvertising();
        }

        phone.launch();
        phone.run(Long.parseLong(System.getProperty("start.seconds", "8")) * 1000);
        System.out.println(phone.describeScreen());

        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                doStep(phone, step.trim());
                System.out.println("After " + step.trim() + ":\n" + phone.describeScreen() + dialogMessage());
            }
        }

        saveScreenshot(phone.top(), new File("target/screen.png"));
        if (server != null) {
            server.stop();
        }
    }

    private static void doStep(Phone phone, String step) {
        Activity top = phone.top();
        if (step.equals("back")) {
            phone.back();
        } else if (step.startsWith("wait:")) {
            phone.run(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("item:")) {
            String[] parts = step.split(":");
            ListView list = top.findViewById(idOf(top, parts[1]));
            int row = Integer.parseInt(parts[2]);
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        } else if (step.startsWith("press:")) {
            // A press-and-hold button (a panel's minus or plus) held for one step.
            View view = shownOrFirst(top, step.substring(6));
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
            phone.run(100);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        } else {
            View view = shownOrFirst(top, step);
            view.performClick();
        }
        phone.run(1000);
    }

    /** The message of a dialog shown over the screen, if there is one. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message != null ? "  [dialog] " + message.getText() + "\n" : "";
    }

    /** The view with that id the user sees, where hidden views share the id (a panel's OK button). */
    private static View shownOrFirst(Activity activity, String name) {
        View shown = shown(activity.getWindow().getDecorView(), idOf(activity, name));
        return shown != null ? shown : activity.getWindow().getDecorView().findViewById(idOf(activity, name));
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int idOf(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The image a firmware server offers: a little longer than the one the app holds. */
    private static byte[] firmwareImage() {
        byte[] image = new byte[400];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        return image;
    }

    private static void saveScreenshot(Activity activity, File file) throws IOException {
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
