/*
 * Checks the advanced settings of a new record screen. Chosen values must show in their rows and
 * reach the genie when recording starts, values must stay within their ranges, and video offers
 * only some rows. Values change through each row's value screen, by plus or minus presses or by a
 * swipe where one step is the pixels_dragged_per_setting_value_change dimension. rowValue reads a
 * row's value text, and valueScreen finds the value screen as the parent of its title. packet
 * wraps a whole received packet little-endian, so offsets count from its first header byte.
 */
package nz.co.zenmeto.geniemini.activity.record.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;

public class AdvancedSettingsJobsTest extends AppTest {

    @Test
    public void advancedSettingsGoIntoTheRecordedSequence() {
        openNewRecordScreen(R.id.btn_timelapse);
        tap(R.id.advanced_settings_button);

        tap(R.id.advanced_settings_item_movement_ease_in_out);
        press(R.id.value_plus_button);
        tap(R.id.ok_button);
        tap(R.id.advanced_settings_item_hdr);
        // Two steps' worth of drag brings HDR to the 1.0 s checked below.
        swipe(valueScreen(), 2 * phone.top().getResources().getDimensionPixelSize(R.dimen.pixels_dragged_per_setting_value_change));
        tap(R.id.ok_button);
        tap(R.id.advanced_settings_item_move_shoot_delay);
        press(R.id.value_minus_button);
        tap(R.id.ok_button);
        tap(R.id.advanced_settings_item_time_lapse_movement_type);
        // A 300 px drag the other way picks Continuous, which hides the move-shoot delay row.
        swipe(valueScreen(), -300);
        tap(R.id.ok_button);

        assertEquals("3 s", rowValue(R.id.advanced_settings_item_movement_ease_in_out));
        assertEquals("1.0 s", rowValue(R.id.advanced_settings_item_hdr));
        assertEquals("Continuous", rowValue(R.id.advanced_settings_item_time_lapse_movement_type));
        assertEquals(View.GONE, phone.top().findViewById(R.id.advanced_settings_item_move_shoot_delay).getVisibility());

        phone.back();
        View record = phone.top().findViewById(R.id.record_button);
        // Record is tapped only once it is shown and enabled. Packets are read only after packet
        // 0x09 has arrived with byte 3 set to 1.
        phone.runUntil("Record enabled", 5000, () -> record.isShown() && record.isEnabled());
        tap(R.id.record_button);
        phone.runUntil("the sequence started", 5000, () -> genie.getPacket(0x09) != null && genie.getPacket(0x09)[3] == 1);

        // Offsets include the header. The 3 at offset 11 of 0x04 matches the 3 s ease in-out, and
        // the 1.0 at offset 12 of 0x06 matches the 1.0 s HDR.
        ByteBuffer one = packet(0x04), two = packet(0x05), three = packet(0x06);
        assertEquals(3, one.getShort(11));
        assertEquals(4, two.get(3));
        assertEquals(100, two.getShort(18));
        assertEquals(1.0f, three.getFloat(12), 0.001f);
    }

    @Test
    public void timeLapseValuesStayInTheirRanges() {
        startAgain();
        tap(R.id.btn_timelapse);
        tap(R.id.new_preset_button);
        tap(R.id.advanced_settings_button);

        tap(R.id.advanced_settings_item_hdr);
        // Presses below a floor stop there. Ease in-out goes one second a step, and one plus press
        // from its default gave 3 s above, so two minus presses reach 1 s and stay there.
        press(R.id.value_minus_button);
        tap(R.id.ok_button);
        tap(R.id.advanced_settings_item_move_shoot_delay);
        press(R.id.value_minus_button);
        press(R.id.value_minus_button);
        tap(R.id.ok_button);
        tap(R.id.advanced_settings_item_movement_ease_in_out);
        press(R.id.value_minus_button);
        press(R.id.value_minus_button);
        tap(R.id.ok_button);
        assertEquals("Off", rowValue(R.id.advanced_settings_item_hdr));
        assertEquals("100 ms", rowValue(R.id.advanced_settings_item_move_shoot_delay));
        assertEquals("1 s", rowValue(R.id.advanced_settings_item_movement_ease_in_out));

        tap(R.id.advanced_settings_item_movement_ease_in_out);
        // Thirty one-second steps from 1 s would pass 20 s; the row stops at 20 s.
        swipe(valueScreen(), 30 * phone.top().getResources().getDimensionPixelSize(R.dimen.pixels_dragged_per_setting_value_change));
        tap(R.id.ok_button);
        // Ease in and ease out together fit in the 40 s the default time-lapse plays.
        assertEquals("20 s", rowValue(R.id.advanced_settings_item_movement_ease_in_out));
    }

    @Test
    public void videoOffersOnlyEaseInOutAndSave() {
        startAgain();
        tap(R.id.btn_video);
        tap(R.id.new_preset_button);
        tap(R.id.advanced_settings_button);

        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.advanced_settings_item_movement_ease_in_out).getVisibility());
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.advanced_settings_item_save_preset).getVisibility());
        assertEquals(View.GONE, phone.top().findViewById(R.id.advanced_settings_item_hdr).getVisibility());
        assertEquals(View.GONE, phone.top().findViewById(R.id.advanced_settings_item_move_shoot_delay).getVisibility());
        assertEquals(View.GONE, phone.top().findViewById(R.id.advanced_settings_item_time_lapse_movement_type).getVisibility());
    }

    private View valueScreen() {
        // The swipe goes to the value screen as a whole, found as the parent of its title view.
        return (View) phone.top().findViewById(R.id.value_title).getParent();
    }

    private String rowValue(int rowId) {
        return ((TextView) phone.top().findViewById(rowId).findViewById(R.id.settings_item_value_text_view)).getText().toString();
    }

    private ByteBuffer packet(int opcode) {
        // Wraps the whole packet, header included.
        return ByteBuffer.wrap(genie.getPacket(opcode)).order(ByteOrder.LITTLE_ENDIAN);
    }
}
