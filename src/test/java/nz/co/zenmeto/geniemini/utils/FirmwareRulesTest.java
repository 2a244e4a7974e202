/*
 * Tests three firmware rules: how version strings compare, the CRC used for update blocks, and
 * which image the app takes up after a restart. The image choice depends on the download recorded
 * in the app's preferences. imageAfterRestartWith writes that record, runs
 * FirmwareUpdateUtils.initialize again and returns the image FileUtils would send to the Genie.
 */
package nz.co.zenmeto.geniemini.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import nz.co.zenmeto.geniemini.AppTest;
import nz.co.zenmeto.geniemini.R;
import nz.co.zenmeto.geniemini.model.UnsignedShort;

public class FirmwareRulesTest extends AppTest {

    @Test
    public void versionsCompareNumberByNumber() {
        StringUtils strings = StringUtils.getInstance();
        // Versions compare number by number, so 10 beats 6 where a text comparison would put
        // "1.3.10" first. The first differing number decides, whatever follows it or however many
        // parts each string has.
        assertTrue(strings.compareVersionCodeStrings("1.3.10", "1.3.6") > 0);
        assertTrue(strings.compareVersionCodeStrings("1.4.0", "1.3.6") > 0);
        assertTrue(strings.compareVersionCodeStrings("2.0", "1.9.9") > 0);
        assertTrue(strings.compareVersionCodeStrings("1.3.5", "1.3.6") < 0);
        assertEquals(0, strings.compareVersionCodeStrings("1.3.6", "1.3.6"));
    }

    @Test
    public void blockCrcIsCrc16XmodemAndChainsAcrossPackets() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0x31C3 is the well-known CRC-16/XMODEM check value for "123456789" (polynomial 0x1021,
        // start 0). The CRC of "1234" used as the start value for "56789" must give the same
        // result, which lets the CRC run across packets.
        assertEquals(0x31C3, ByteUtils.crc16_new(new UnsignedShort(0), check, (byte) 9).getValue());
        UnsignedShort first = ByteUtils.crc16_new(new UnsignedShort(0), "1234".getBytes(StandardCharsets.US_ASCII), (byte) 4);
        assertEquals(0x31C3, ByteUtils.crc16_new(first, "56789".getBytes(StandardCharsets.US_ASCII), (byte) 5).getValue());
    }

    /** What the next start makes of the kept download: sent only when newer than the app's image and kept privately. */
    @Test
    public void theKeptDownloadIsSentOnlyWhenNewerAndPrivate() throws IOException {
        Context app = phone.getApplication();
        byte[] raw;
        try (InputStream in = app.getResources().openRawResource(R.raw.gm)) {
            raw = in.readAllBytes();
        }
        // Five bytes that cannot be mistaken for the bundled gm image.
        byte[] downloaded = {9, 8, 7, 6, 5};
        File inside = new File(app.getFilesDir(), "Firmware/gm.bin");
        inside.getParentFile().mkdirs();
        Files.write(inside.toPath(), downloaded);
        // The "../" puts this file in the parent of the files directory, outside the app's private
        // files.
        File outside = new File(app.getFilesDir(), "../gm.bin");
        Files.write(outside.toPath(), downloaded);

        // Each call rewrites the record and restarts. Version 1.4.0 at the private path is used.
        // 1.3.6 at the same path falls back to the bundled image, and so does 1.4.0 at the outside
        // path. After the last case no downloaded version is reported, so a refused record is
        // dropped.
        assertArrayEquals(downloaded, imageAfterRestartWith("1.4.0", inside.getPath()));
        assertArrayEquals(raw, imageAfterRestartWith("1.3.6", inside.getPath()));
        assertArrayEquals(raw, imageAfterRestartWith("1.4.0", outside.getPath()));
        assertNull(FirmwareUpdateUtils.sharedInstance().getCurrentDownloadedFirmwareVersion());
    }

    private byte[] imageAfterRestartWith(String version, String path) {
        // commit stores both values before initialize runs, so the restart reads them.
        phone.getApplication().getSharedPreferences("firmware", Context.MODE_PRIVATE).edit()
                .putString("dl_version", version).putString("dl_path", path).commit();
        FirmwareUpdateUtils.initialize(phone.getApplication());
        return FileUtils.sharedInstance().getGenieUpdateData();
    }
}
