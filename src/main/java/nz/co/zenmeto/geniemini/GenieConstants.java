/*
 * Holds the fixed identifiers the app uses with a Genie device over Bluetooth LE: advertise and
 * service UUIDs, characteristic UUIDs built from 16-bit short codes, two-byte message ids, timing
 * periods and broadcast action names. All values are static and built once, when the class loads.
 * The one method maps a characteristic UUID back to its constant's name for logging.
 */
package nz.co.zenmeto.geniemini;

import java.util.UUID;

public class GenieConstants {

    /* Genie Advertise UUID */
    public final static UUID GENIE_ADVERTISE_UUID = UUID.fromString("f000474d-0451-4000-b000-000000000000");
    public final static byte[] GENIE_ID_SYRP_APP = new byte[] { 0x01, 0x26, 0x00 };

    /* Genie Service Characteristic UUIDs*/
    private final static String GENIE_MINI_SERVICE_CHAR_UUID_16 =
            "0001";
    /**
     * The short codes are private; callers only use the full UUIDs built from them below.
     */
    private final static String GENIE_MINI_DATA_SERVICE_CHAR_UUID_16 =
            "0002";
    private final static String GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID_16 =
            "0003";
    private final static String GENIE_MINI_ACK_SERVICE_CHAR_UUID_16 =
            "0004";
    private final static String GENIE_MINI_UPDATE_SERVICE_CHAR_UUID_16 =
            "0005";

    /* Genie Service Characteristic UUID Strings */
    public static final UUID GENIE_MINI_SERVICE_CHAR_UUID =
            UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", GENIE_MINI_SERVICE_CHAR_UUID_16));
    /**
     * String.format places each short code in the Bluetooth base UUID, so "0002" gives
     * 00000002-0000-1000-8000-00805f9b34fb. UUID.fromString runs during class loading, so a
     * malformed pattern would fail the first time the class is used.
     */
    public static final UUID GENIE_MINI_DATA_SERVICE_CHAR_UUID =
            UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", GENIE_MINI_DATA_SERVICE_CHAR_UUID_16));
    public static final UUID GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID =
            UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID_16));
    public static final UUID GENIE_MINI_ACK_SERVICE_CHAR_UUID =
            UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", GENIE_MINI_ACK_SERVICE_CHAR_UUID_16));
    public static final UUID GENIE_MINI_UPDATE_SERVICE_CHAR_UUID =
            UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", GENIE_MINI_UPDATE_SERVICE_CHAR_UUID_16));

    /* UUID for the configuration descriptor */
    public static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /* BLE Message IDs */
    public static final byte[] HARDWARE_COMMAND_MESSAGE_ID = new byte[] { 0x11, 0x00 };
    /**
     * Each message id is two bytes. Most put the nonzero byte first, but BATTERY and
     * PROGRESS_UPDATE put it second, so the byte order here must be kept exactly when ids are
     * compared.
     */
    public static final byte[] LIVE_MOVE_MESSAGE_ID = new byte[] { 0x0f, 0x00 };
    public static final byte[] RECORDING_1_MESSAGE_ID = { 0x04, 0x00 };
    public static final byte[] SET_NAME_MESSAGE_ID = { 0x1a, 0x00 };
    public static final byte[] DEFAULT_PIN = { 0x00, 0x00, 0x00, 0x00 };
    public static final byte[] PREVIEW_ANGLE_MESSAGE_ID = { 0x1f, 0x00 };
    public static final byte[] RQUEST_DATA_MESSAGE_ID = { 0x1e, 0x00 };
    public static final byte[] BATTERY_MESSAGE_ID = { 0x00, 0x0c };
    public static final byte[] PROGRESS_UPDATE_MESSAGE_ID = { 0x00, 0x0b };

    /* TI Connection Control UUIDs */
    private final static String TI_CONN_PARAMS_CHAR_UUID_16 =  "ccc1";
    private final static String TI_CONN_PARAMS_REQ_CHAR_UUID_16 =  "ccc2";

    /**
     * Unlike its two characteristics below, this service UUID is a full 128-bit value and does not
     * use the Bluetooth base.
     */
    public final static UUID TI_CONNECTION_CONTROL_SERVICE_UUID =
            UUID.fromString("f000ccc0-0451-4000-b000-000000000000");

    public final static UUID TI_CONN_PARAMS_CHAR_UUID =
            UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", TI_CONN_PARAMS_CHAR_UUID_16));
    public final static UUID TI_CONN_PARAMS_REQ_CHAR_UUID =
            UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", TI_CONN_PARAMS_REQ_CHAR_UUID_16));

    /* Timings */
    public static final long GENIE_AVAILIBILITY_MONITOR_PERIOD_MILLIS = 5 * 1000; // 5 seconds
    /**
     * Both periods are in milliseconds: 5 * 1000 = 5000 ms.
     */
    public static final long GENIE_NO_ADVERTISE_TIMEOUT_MILLIS = 5 * 1000;// 5 seconds
    public static final String FONT_PATH = "fonts/";

    /**
     * These are plain action strings with no package prefix, so the broadcast senders and
     * receivers must both use these constants for the names to match.
     */
    public static final String GENIE_DISCONNECTING_BROADCAST = "GenieDisconnectingBroadcast";
    public static final String GENIE_LOST_BROADCAST = "GenieLostBroadcast";
    public static final String GENIE_CONNECTING_BROADCAST = "GenieConnectingBroadcast";

    /**
     * Compares the argument with each Genie characteristic UUID in turn and returns the matching
     * constant's name. Any other UUID returns "UNKNOWN", including the TI connection and
     * configuration descriptor UUIDs. A null argument throws NullPointerException, because equals
     * is called on it.
     */
    public static final String characteristicUUIDToNameString(UUID charUUID)
    {
        String charUUIDNameString = "UNKNOWN";

        if (charUUID.equals(GENIE_MINI_SERVICE_CHAR_UUID))
        {
            charUUIDNameString = "GENIE_MINI_SERVICE_CHAR_UUID";
        }
        else if (charUUID.equals(GENIE_MINI_DATA_SERVICE_CHAR_UUID))
        {
            charUUIDNameString = "GENIE_MINI_DATA_SERVICE_CHAR_UUID";
        }
        else if (charUUID.equals(GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID))
        {
            charUUIDNameString = "GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID";
        }
        else if (charUUID.equals(GENIE_MINI_ACK_SERVICE_CHAR_UUID))
        {
            charUUIDNameString = "GENIE_MINI_ACK_SERVICE_CHAR_UUID";
        }
        else if (charUUID.equals(GENIE_MINI_UPDATE_SERVICE_CHAR_UUID))
        {
            charUUIDNameString = "GENIE_MINI_UPDATE_SERVICE_CHAR_UUID";
        }

        return charUUIDNameString;
    }
}
