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
 *   start.genie.linked  "on" for a Genie Mini that sits on a Genie (its advertisement says so)
 *   start.server        a firmware version for the firmware server stand-in to offer (default: no server)
 *   start.steps         what the user does, separated by ';': an id to tap (btn_timelapse),
 *                       item:<list id>:<row> to tap a list row, back, or wait:<milliseconds>;
 *                       the screen, and what it opened in other apps, is printed after each step;
 *                       also launch (start the app again from its icon), type:<id>:<text> (type
 *                       into a field), genie:away (the Genie stops advertising and drops its link;
 *                       a connection opened meanwhile waits) and genie:near (it advertises again
 *                       and answers it), press:<id>[:<milliseconds>] to hold a
 *                       finger on a view (default 50, a repeat button's one step; 700 is a long
 *                       press), dialog:ok or dialog:cancel, picture to answer the gallery or
 *                       camera the app opened with a picture, drag:<id>:<x>,<y>:<x>,<y> to move
 *                       a finger across a view (x and y as shares of its width and height)
 *   start.qualifiers    Robolectric's device qualifiers for the screen, e.g. xxhdpi (default: its own)
 */
package nz.co.zenmeto.geniemini.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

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
            genie.setLinked("on".equals(System.getProperty("start.genie.linked")));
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
                System.out.println("After " + step.trim() + ":\n" + phone.describeScreen() + dialogMessage());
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
            hold(phone, shownOrFirst(top, parts[1]),
                    parts.length > 2 ? Long.parseLong(parts[2]) : 50);
        } else if (step.startsWith("dialog:")) {
            // The app shows both the framework's and the support library's alert dialogs.
            int which = step.equals("dialog:ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            Dialog dialog = ShadowDialog.getLatestDialog();
            (dialog instanceof android.support.v7.app.AlertDialog ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                    : ((AlertDialog) dialog).getButton(which)).performClick();
        } else if (step.equals("picture")) {
            answerWithPicture(phone, top);
        } else if (step.startsWith("drag:")) {
            String[] parts = step.split(":");
            View view = shownOrFirst(top, parts[1]);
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
            View view = shownOrFirst(top, step);
            view.performClick();
        }
        phone.run(1000);
        if (phone.top() != null) {
            drawWindow(phone.top());
        }
        phone.settle();
    }

    /** A finger on a view, at shares of its width and height. */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x * view.getWidth(), y * view.getHeight(), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the window once, as a phone does every frame: a pager ends its scroll only when drawn. */
    private static Bitmap drawWindow(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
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

    private static void hold(Phone phone, View view, long millis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        phone.run(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Plays the picker's part: the gallery returns a picture file's Uri as its data;
     * the camera writes the picture into the file behind its EXTRA_OUTPUT and returns no data.
     */
    private static void answerWithPicture(Phone phone, Activity top) {
        Intent request = phone.getOtherAppIntents().get(phone.getOtherAppIntents().size() - 1);
        Intent result = null;
        File picture;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            picture = MediaStoreStandIn.fileOf(top, (Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else {
            picture = new File(top.getCacheDir(), "picture.jpg");
            result = new Intent().setData(Uri.fromFile(picture));
        }
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0, 120, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        shadowOf(top).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The message of a dialog shown over the screen, if there is one. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message != null ? "  [dialog] " + message.getText() + "\n" : "";
    }

    /** The view with that id the user sees, where hidden or off-screen views share the id. */
    private static View shownOrFirst(Activity activity, String name) {
        View shown = onScreen(activity.getWindow().getDecorView(), idOf(activity, name));
        return shown != null ? shown : activity.getWindow().getDecorView().findViewById(idOf(activity, name));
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
        Bitmap bitmap = drawWindow(activity);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
