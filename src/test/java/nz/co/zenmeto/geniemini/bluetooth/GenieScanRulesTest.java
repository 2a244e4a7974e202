/*
 * Tests how an advertisement's bytes become a Genie Mini's status, and when the Genie service's
 * decision helper asks for scans. record builds a zero-padded scan record around a 128-bit UUID
 * and manufacturer data. The parse tests feed that record to AdvertisePacket and read the result
 * back through GenieMini and GenieStatus. The scan test moves the helper through screen,
 * connection, loss and shutdown events and checks its answer after each.
 */
package nz.co.zenmeto.geniemini.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.bluetooth.GenieServiceConnectivityDecisionHelper.ScanType;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.bluetooth.genie.status.GenieStatus;

/** What the scan callback makes of an advertisement, and when the service scans. */
public class GenieScanRulesTest extends AppTest {
    /**
     * The 16 bytes placed in the record as the Genie service's 128-bit UUID. The second test
     * clones it and changes one byte to get a UUID that is not a Genie's.
     */
    private static final byte[] GENIE_SERVICE_LE = {0, 0, 0, 0, 0, 0, 0, (byte) 0xB0, 0, 0x40, 0x51, 0x04, 0x4D, 0x47, 0, (byte) 0xF0};

    /** Flags, a 16-bit UUID list, the given 128-bit UUID and manufacturer data, zero-padded as a scan record is. */
    private static byte[] record(byte[] uuid128, int... manufacturerData) {
        // 62 bytes holds the 11-byte head, the 16-byte UUID and the two bytes of length and type,
        // leaving 33 bytes for manufacturer data; the unused tail stays zero.
        byte[] record = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x05, 0x03, 0x0F, 0x18, 0x0A, 0x18, 0x11, 0x07};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(uuid128, 0, record, head.length, 16);
        // An advertising structure's length byte counts its type byte as well as its data, so six
        // data bytes give a length of 7.
        record[head.length + 16] = (byte) (manufacturerData.length + 1);
        record[head.length + 17] = (byte) 0xFF;
        for (int i = 0; i < manufacturerData.length; i++) {
            record[head.length + 18 + i] = (byte) manufacturerData[i];
        }
        return record;
    }

    @Test
    public void aGenieRecordGivesTheGeniesPlatformBatteryAndState() {
        // Battery 7 (70 %), platform 2 (tilting), charging, recording, connected to another Genie.
        AdvertisePacket packet = AdvertisePacket.parseAdvertisementPacket(
                record(GENIE_SERVICE_LE, 0x47, 0x4D, 0x75, 0xC0, 0x10, 0x08), "GENIE MINI");
        assertTrue(AdvertisePacket.isGenie(packet));

        GenieMini genieMini = new GenieMini(phone.getApplication(),
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:02"), packet);
        GenieStatus status = genieMini.getStatus();
        assertEquals(2, status.mPlatformType);
        assertTrue(status.mRecording);
        assertTrue(status.mConnectedToGenie);
        assertEquals(70, status.getGenieBatteryStatus().mBatteryLevel);
        // Charging is read back as a charge rate of 1.
        assertEquals(1, status.getGenieBatteryStatus().mChargeRate);

        // copyOf pads the six bytes to seven with a trailing zero. With the third byte changed and
        // the rest zero, the update is expected to clear all three flags, so old values are
        // overwritten rather than kept.
        status.updateManufacturerData(Arrays.copyOf(new byte[] {0x47, 0x4D, (byte) 0xA0, 0, 0, 0}, 7));
        assertEquals(0, status.mPlatformType);
        assertFalse(status.mRecording);
        assertFalse(status.mConnectedToGenie);
    }

    /**
     * With one UUID byte changed, the record is not a Genie's, and no manufacturer data is kept
     * even though the record carries some.
     */
    @Test
    public void otherDevicesAreNotGeniesAndCutRecordsAreReadSafely() {
        byte[] otherService = GENIE_SERVICE_LE.clone();
        otherService[12] = 0x4E;
        AdvertisePacket other = AdvertisePacket.parseAdvertisementPacket(
                record(otherService, 0x4C, 0x00, 0x02, 0x15, 0x00, 0x00), "PHONE");
        assertFalse(AdvertisePacket.isGenie(other));
        assertNull(other.mManufacturerData);

        // Cut to 31 bytes, the record keeps its whole UUID (bytes 11 to 26). The manufacturer
        // structure starts at byte 27 with its length and type, so only 2 of its 6 data bytes
        // remain. The packet still counts as a Genie, but the data is dropped rather than read
        // past the end.
        byte[] cut = Arrays.copyOf(record(GENIE_SERVICE_LE, 0x47, 0x4D, 0, 0, 0, 0), 31);
        AdvertisePacket cutPacket = AdvertisePacket.parseAdvertisementPacket(cut, "NAME UNKNOWN");
        assertTrue(AdvertisePacket.isGenie(cutPacket));
        assertNull(cutPacket.mManufacturerData);
    }

    /**
     * The helper's answer goes InFrequent at first, then Frequent while the connection screen is
     * open, then DontScan while the active Genie is connecting. It stays DontScan once a lost
     * Genie is set, even after disconnecting and leaving the screen. It is InFrequent again after
     * the user connects to that Genie, and DontScan after shutdown.
     */
    @Test
    public void theServiceScansOnlyWhileNothingIsConnectedOrLost() {
        GenieServiceConnectivityDecisionHelper helper = GenieService.getInstance().getGenieServiceConnectivityDecisionHelper();
        assertEquals(ScanType.InFrequent, helper.shouldDoScan());
        // The screen events are passed null, so the helper must not read them.
        helper.onEnteredConnectionScreenEvent(null);
        assertEquals(ScanType.Frequent, helper.shouldDoScan());

        GenieMini genieMini = new GenieMini(phone.getApplication(), "C0:FF:EE:00:00:02");
        GenieService.getInstance().setActivePanningGenieMini(genieMini);
        genieMini.getGenieConnectionHelper().setConnectionState(BluetoothProfile.STATE_CONNECTING);
        assertEquals(ScanType.DontScan, helper.shouldDoScan());

        genieMini.getGenieConnectionHelper().setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
        helper.onExitedConnectionScreenEvent(null);
        helper.setLostGenieMini(genieMini);
        assertEquals(ScanType.DontScan, helper.shouldDoScan());
        helper.userConnectedToGenieMini(genieMini);
        assertEquals(ScanType.InFrequent, helper.shouldDoScan());

        helper.onShutDown();
        assertEquals(ScanType.DontScan, helper.shouldDoScan());
    }
}
