/*
 * The start: runs the app under Robolectric as a phone would. It switches the phone on (storage
 * mounted, Bluetooth on), sets the Genie stand-in advertising and, when asked, the firmware
 * server stand-in serving, launches the manifest's launcher activity, runs the main looper with
 * real time, then prints the screen on top and saves a screenshot to target/screen.png.
 *
 * Settings (Java system properties, given to mvn with -D):
 *   start.seconds       how long to run before the steps (default 8)
 *   start.genie         "off" for no Genie nearby; its firmware version otherwise (default 1.3.6)
 *   start.genie.version.reply  "off" for a Genie that leaves the firmware version request unanswered
 *   start.server        a firmware version for the firmware server stand-in to offer (default: no server)
 *   start.steps         what the user does, separated by ';': an id to tap (btn_timelapse),
 *                       item:<list id>:<row> to tap a list row, back, or wait:<milliseconds>;
 *                       the screen, and what it opened in other apps, is printed after each step;
 *                       also launch (start the app again from its icon), type:<id>:<text> (type
 *                       into a field), genie:away (the Genie stops advertising and drops its link)
 *                       and genie:near (it advertises again); press:<id>:<milliseconds> (a finger
 *                       held on a view) and drag:<id>:<x>,<y>:<x>,<y> (a finger moved across a
 *                       view, x and y as shares of its width and height)
 *   start.qualifiers    Robolectric's device qualifiers for the screen, e.g. xxhdpi (default: its own)
 */
package nz.co.zenmeto.geniemini.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    private static GenieStandIn sGenie;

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
            genie.setAnswerVersionRequests(!"off".equals(System.getProperty("start.genie.version.reply")));
            genie.startAdvertising();
            sGenie = genie;
        }

        if (System.getProperty("start.qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
        }
        phone.launch();
        phone.run(Long.parseLong(System.getProperty("start.seconds", "8")) * 1000);
        System.out.println(phone.describeScreen());

        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                int opened = phone.getOtherAppIntents().size();
                doStep(phone, step.trim());
                System.out.println("After " + step.trim() + ":\n" + phone.describeScreen());
                for (Intent intent : phone.getOtherAppIntents().subList(opened, phone.getOtherAppIntents().size())) {
                    System.out.println("  Opened in another app: " + intent.getAction() + " " + intent.getDataString());
                }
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
        } else if (step.equals("launch")) {
            phone.launch();
        } else if (step.startsWith("type:")) {
            String[] parts = step.split(":", 3);
            ((TextView) top.findViewById(idOf(top, parts[1]))).setText(parts[2]);
        } else if (step.equals("genie:away")) {
            sGenie.stopAdvertising();
            sGenie.dropLink();
        } else if (step.equals("genie:near")) {
            sGenie.startAdvertising();
        } else if (step.startsWith("press:")) {
            String[] parts = step.split(":");
            View view = onScreen(top.getWindow().getDecorView(), idOf(top, parts[1]));
            touch(view, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
            phone.run(Long.parseLong(parts[2]));
            touch(view, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        } else if (step.startsWith("drag:")) {
            String[] parts = step.split(":");
            View view = onScreen(top.getWindow().getDecorView(), idOf(top, parts[1]));
            // Drawn in a layer of its own, as a phone's renderer gives each view its own canvas.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            String[] from = parts[2].split(","), to = parts[3].split(",");
            float x = Float.parseFloat(from[0]), y = Float.parseFloat(from[1]);
            float dx = (Float.parseFloat(to[0]) - x) / 10, dy = (Float.parseFloat(to[1]) - y) / 10;
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            for (int i = 0; i <= 10; i++) {
                touch(view, MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy);
            }
            touch(view, MotionEvent.ACTION_UP, x + 10 * dx, y + 10 * dy);
        } else {
            View view = onScreen(top.getWindow().getDecorView(), idOf(top, step));
            if (view == null) {
                view = top.getWindow().getDecorView().findViewById(idOf(top, step));
            }
            view.performClick();
        }
        phone.run(1000);
        drawFrame(phone.top());
        phone.settle();
    }

    /** A finger on a view, at shares of its width and height. */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x * view.getWidth(), y * view.getHeight(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the screen once, as a phone does every frame: a pager ends its scroll only when drawn. */
    private static void drawFrame(Activity activity) {
        if (activity != null) {
            View root = activity.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The view with the id that is on screen: a pager keeps the pages beside it off screen. */
    private static View onScreen(View view, int id) {
        if (view.getId() == id && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = onScreen(((ViewGroup) view).getChildAt(i), id);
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
