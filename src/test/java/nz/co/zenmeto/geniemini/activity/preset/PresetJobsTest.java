/*
 * Drives the preset screens end to end: picking a preset to open the record screen, deleting one,
 * saving the current setup as a new preset with a gallery picture or a camera photo, and
 * overwriting an existing one. Each test starts with startAgain and works through taps on view
 * ids. Results are read back from the screen on top, from PresetManager and from
 * GenieSequenceUtils. Several tests call PresetManager.initialize again before checking, so those
 * checks see the lists as that call builds them. The private helpers answer the other apps'
 * intents, write a small JPEG and find the image view of the preset page on show.
 */
package nz.co.zenmeto.geniemini.activity.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.activity.preset.edit.EditPresetsActivity;
import nz.co.zenmeto.geniemini.activity.preset.view.PresetImageViewFragment;
import nz.co.zenmeto.geniemini.activity.record.RecordActivity;
import nz.co.zenmeto.geniemini.host.MediaStoreStandIn;
import nz.co.zenmeto.geniemini.model.GenieSequence;
import nz.co.zenmeto.geniemini.utils.GenieSequenceUtils;
import nz.co.zenmeto.geniemini.utils.PresetManager;

public class PresetJobsTest extends AppTest {

    @Test
    public void tappingAPresetOpensTheRecordScreenWithIt() {
        startAgain();
        tap(R.id.btn_timelapse);
        tap(R.id.presets_button);

        // Six time-lapse presets. Two taps to the right step from index 0 to index 2, the same
        // index the assertNotSame below reads.
        assertEquals(6, pager().getAdapter().getCount());
        assertNotNull(((ImageView) presetImage()).getDrawable());
        tap(R.id.preset_right_button);
        tap(R.id.preset_right_button);
        assertEquals("Stars", text(R.id.current_preset_name_text_view));
        // presetImage matches the page by the name label, so this clicks the Stars page and not
        // another page that has a view at the time.
        presetImage().performClick();
        phone.settle();

        phone.top(RecordActivity.class);
        GenieSequence current = GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence();
        assertEquals("Stars", current.getName());
        // The current sequence is a different object from the stored preset, so edits made on the
        // record screen go to a separate object.
        assertNotSame(PresetManager.sharedInstance().getTimeLapsePresets().get(2), current);
        assertEquals("3h30m", text(R.id.record_time_value));
    }

    @Test
    public void deletingAPresetRemovesItForGood() {
        startAgain();
        tap(R.id.btn_video);
        tap(R.id.presets_button);

        // A long click is what shows the delete button, and the button's visibility is checked
        // before it is tapped.
        presetImage().performLongClick();
        phone.settle();
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.delete_preset_button).getVisibility());
        tap(R.id.delete_preset_button);
        // The confirm dialog's positive button performs the delete. settle lets the screen update
        // before the name is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();

        // There are three video presets to start with, since takingAPhotoForTheNewPreset finds 3.
        // Deleting the first leaves Medium at index 0 and a count of 2.
        assertEquals("Medium", text(R.id.current_preset_name_text_view));
        assertEquals(2, pager().getAdapter().getCount());
        // Initializing again before these checks means they look at the lists as initialize builds
        // them, not only at what the pager showed.
        PresetManager.initialize(phone.getApplication());
        assertEquals("Medium", PresetManager.sharedInstance().getVideoPresets().get(0).getName());
        assertEquals(2, PresetManager.sharedInstance().getVideoPresets().size());
    }

    @Test
    public void savingTheSetupAsANewPresetWithAGalleryPicture() throws IOException {
        startAgain();
        tap(R.id.btn_timelapse);
        tap(R.id.new_preset_button);

        saveAsNewPreset("Beach");

        phone.top(RecordActivity.class);
        // As in the delete test, initialize runs again before the presets screen is opened and
        // read.
        PresetManager.initialize(phone.getApplication());
        phone.back();
        tap(R.id.presets_button);
        // The new preset comes after the six presets counted in the first test, at index 6, so six
        // taps to the right from index 0 reach it.
        for (int i = 0; i < 6; i++) {
            tap(R.id.preset_right_button);
        }
        assertEquals("Beach", text(R.id.current_preset_name_text_view));
        assertNotNull(((ImageView) presetImage()).getDrawable());
        // The chosen picture is stored as a real file under imageFilePath, not only shown on the
        // page.
        assertTrue(new File(PresetManager.sharedInstance().getTimeLapsePresets().get(6).imageFilePath).isFile());
    }

    @Test
    public void takingAPhotoForTheNewPreset() throws IOException {
        startAgain();
        tap(R.id.btn_video);
        tap(R.id.new_preset_button);
        tap(R.id.advanced_settings_button);
        tap(R.id.advanced_settings_item_save_preset);
        tap(R.id.save_preset_save_new_button);

        tap(R.id.save_preset_take_photo_button);
        Intent capture = lastOtherAppIntent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A cancelled capture with no data: the OK button must then stay hidden.
        shadowOf(phone.top()).receiveResult(capture, Activity.RESULT_CANCELED, null);
        phone.settle();
        assertTrue(phone.top().findViewById(R.id.ok_button).getVisibility() != View.VISIBLE);

        tap(R.id.save_preset_take_photo_button);
        capture = lastOtherAppIntent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The JPEG goes into the file named by the capture intent's EXTRA_OUTPUT Uri, and this
        // happens before the OK result is delivered.
        try (OutputStream out = new FileOutputStream(MediaStoreStandIn.fileOf(phone.getApplication(),
                (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            writePicture(out);
        }
        shadowOf(phone.top()).receiveResult(capture, Activity.RESULT_OK, null);
        // Gives the picture time to be read in before OK is tapped. saveAsNewPreset uses the same
        // 300 ms wait.
        phone.run(300);
        tap(R.id.ok_button);
        // The first OK only opens the name dialog. The list still holds 3 video presets, so
        // nothing has been saved before a name is given.
        assertEquals("Preset Name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(3, PresetManager.sharedInstance().getVideoPresets().size());

        ((EditText) phone.top().findViewById(R.id.save_new_preset_name_edit_text)).setText("Snap");
        tap(R.id.ok_button);
        // Saved after the 3 existing video presets, at index 3.
        GenieSequence saved = PresetManager.sharedInstance().getVideoPresets().get(3);
        assertEquals("Snap", saved.getName());
        assertTrue(new File(saved.imageFilePath).isFile());
    }

    @Test
    public void overwritingAPresetKeepsItsNameAndImage() {
        startAgain();
        tap(R.id.btn_timelapse);
        tap(R.id.new_preset_button);
        // Both references are taken before saving: setup holds the values that should be written,
        // and clouds holds the identity that should be kept.
        GenieSequence setup = GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence();
        GenieSequence clouds = PresetManager.sharedInstance().getTimeLapsePresets().get(1);

        tap(R.id.advanced_settings_button);
        tap(R.id.advanced_settings_item_save_preset);
        tap(R.id.save_preset_edit_existing_button);
        phone.top(EditPresetsActivity.class);
        // One tap right from index 0 chooses Clouds, at index 1, as the preset to overwrite.
        tap(R.id.preset_right_button);
        tap(R.id.ok_button);

        phone.top(RecordActivity.class);
        PresetManager.initialize(phone.getApplication());
        GenieSequence saved = PresetManager.sharedInstance().getTimeLapsePresets().get(1);
        // Id, name and image type come from the old preset; the timing values come from the setup.
        assertEquals(clouds.id, saved.id);
        assertEquals("Clouds", saved.getName());
        assertEquals(clouds.imageResourceType, saved.imageResourceType);
        assertEquals(setup.getPlayingDuration(), saved.getPlayingDuration(), 0.001f);
        assertEquals(setup.getMoveShootDelay(), saved.getMoveShootDelay());
    }

    @Test
    public void savedPresetsKeepTheirValuesWhenTheSetupChangesAfterwards() throws IOException {
        startAgain();
        tap(R.id.btn_timelapse);
        tap(R.id.new_preset_button);

        saveAsNewPreset("First");
        // Ease-in-out trace: First is saved at 2, and one raise makes the setup 3. Saving then
        // overwrites Clouds with 3, and a second raise takes the setup to 4. Neither saved preset
        // may follow the raises made after it was saved.
        raiseEaseInOut();
        tap(R.id.advanced_settings_button);
        tap(R.id.advanced_settings_item_save_preset);
        tap(R.id.save_preset_edit_existing_button);
        tap(R.id.preset_right_button);
        tap(R.id.ok_button);
        raiseEaseInOut();

        List<GenieSequence> presets = PresetManager.sharedInstance().getTimeLapsePresets();
        assertEquals("First", presets.get(6).getName());
        assertEquals(2, presets.get(6).getEaseInOutDuration());
        assertEquals("Clouds", presets.get(1).getName());
        assertEquals(3, presets.get(1).getEaseInOutDuration());
        assertEquals(4, GenieSequenceUtils.sharedInstance().getCurrentTimeLapseGenieSequence().getEaseInOutDuration());
    }

    /** From the record screen: advanced settings, save, new, a picture from the gallery, the name, OK. */
    private void saveAsNewPreset(String name) throws IOException {
        tap(R.id.advanced_settings_button);
        tap(R.id.advanced_settings_item_save_preset);
        tap(R.id.save_preset_save_new_button);
        // Choosing an existing picture sends an ACTION_PICK intent, which is answered below with
        // the picture's file Uri.
        tap(R.id.save_preset_select_existing_button);
        Intent pick = lastOtherAppIntent(Intent.ACTION_PICK);
        // The file is named after the preset and kept in the cache directory, so each call writes
        // its own picture.
        File picture = new File(phone.getApplication().getCacheDir(), name + ".jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            writePicture(out);
        }
        // The pick result carries a file Uri for the picture just written.
        shadowOf(phone.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        phone.run(300);
        // The OK button shows once the picture has been accepted, the opposite of the hidden
        // button after a cancelled capture.
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.ok_button).getVisibility());
        ((EditText) phone.top().findViewById(R.id.save_new_preset_name_edit_text)).setText(name);
        tap(R.id.ok_button);
    }

    /**
     * One plus press on the ease-in-out setting, then OK and back.
     * savedPresetsKeepTheirValuesWhenTheSetupChangesAfterwards counts on each call raising the
     * value by exactly 1.
     */
    private void raiseEaseInOut() {
        tap(R.id.advanced_settings_button);
        tap(R.id.advanced_settings_item_movement_ease_in_out);
        press(R.id.value_plus_button);
        tap(R.id.ok_button);
        phone.back();
    }

    private Intent lastOtherAppIntent(String action) {
        List<Intent> intents = phone.getOtherAppIntents();
        // Takes the latest intent sent to another app. An empty list fails here with an
        // IndexOutOfBoundsException, and a wrong action fails with an assertion error.
        Intent intent = intents.get(intents.size() - 1);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static void writePicture(OutputStream out) {
        // A 60 by 40 solid blue bitmap, written out as a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    private ViewPager pager() {
        return phone.top().findViewById(R.id.preset_pager);
    }

    private String text(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    /** The image on the pager's page for the preset named above it. */
    private View presetImage() {
        // The name label picks the page because the pager can hold views for several pages at
        // once.
        String name = text(R.id.current_preset_name_text_view);
        // The pager's pages are child fragments of the top activity's fragments, so both levels of
        // fragment manager are walked.
        for (Fragment presets : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : presets.getChildFragmentManager().getFragments()) {
                // Fragments without a view are skipped, since their image view cannot be read.
                if (fragment instanceof PresetImageViewFragment && fragment.getView() != null
                        && name.equals(((PresetImageViewFragment) fragment).getPreset().getName())) {
                    return fragment.getView().findViewById(R.id.preset_image_view);
                }
            }
        }
        // Fails the test when no page with a view carries that name.
        throw new AssertionError("No page for " + name);
    }
}
