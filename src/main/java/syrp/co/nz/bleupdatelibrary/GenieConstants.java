/*
 * Holds the fixed values the BLE library shares: timing periods, broadcast action names, two-byte
 * message identifiers, and the GATT service, characteristic and descriptor UUIDs used to find and
 * talk to a Genie Mini. The only logic is a lookup that turns a known characteristic UUID into its
 * constant's name for log output.
 */
package syrp.co.nz.bleupdatelibrary;

import java.util.UUID;

/**
 * Genie Mini Constants
 */
public class GenieConstants {

	/**
	 * Both periods are in milliseconds, five seconds each.
	 */
	public static final long GENIE_AVAILIBILITY_MONITOR_PERIOD_MILLIS = 5000L;
	public static final long GENIE_NO_ADVERTISE_TIMEOUT_MILLIS = 5000L;

	/**
	 * Plain strings, usable as Intent action names for broadcasts.
	 */
	public static final String GENIE_LOST_BROADCAST = "GenieLostBroadcast";
	public static final String GENIE_DISCONNECTING_BROADCAST = "GenieDisconnectingBroadcast";
	public static final String GENIE_CONNECTING_BROADCAST = "GenieConnectingBroadcast";

	public static final String FONT_PATH = "fonts/";

	public static final byte[] GENIE_ID_SYRP_APP = new byte[]{0x01, 0x26, 0x00};
	/**
	 * Each message id is two bytes. The arrays stay mutable despite final, so callers must not
	 * write into them.
	 */
	public static final byte[] HARDWARE_COMMAND_MESSAGE_ID = new byte[]{0x11, 0x00};
	public static final byte[] LIVE_MOVE_MESSAGE_ID = new byte[]{0x0F, 0x00};
	public static final byte[] RECORDING_1_MESSAGE_ID = new byte[]{0x04, 0x00};
	public static final byte[] SET_NAME_MESSAGE_ID = new byte[]{0x1a, 0x00};
	public static final byte[] DEFAULT_PIN = new byte[]{0x00,0x00,0x00,0x00};
	public static final byte[] PREVIEW_ANGLE_MESSAGE_ID = new byte[]{0x1f, 0x00};
	public static final byte[] RQUEST_DATA_MESSAGE_ID = new byte[]{0x1e, 0x00};
	public static final byte[] BATTERY_MESSAGE_ID = new byte[]{0x00, 0x0C};
	public static final byte[] PROGRESS_UPDATE_MESSAGE_ID = new byte[]{0x00, 0x0B};


	//Genie UUID
	public static final UUID GENIE_ADVERTISE_UUID = UUID.fromString("f000474d-0451-4000-b000-000000000000");
	/**
	 * Each of these places a 16-bit short id into the Bluetooth base UUID, so "0001" yields
	 * 00000001-0000-1000-8000-00805f9b34fb.
	 */
	public static final UUID GENIE_MINI_SERVICE_CHAR_UUID = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "0001"));
	public static final UUID GENIE_MINI_DATA_SERVICE_CHAR_UUID = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "0002"));
	public static final UUID GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "0003"));
	public static final UUID GENIE_MINI_ACK_SERVICE_CHAR_UUID = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "0004"));
	public static final UUID GENIE_MINI_UPDATE_SERVICE_CHAR_UUID = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "0005"));

	/**
	 * 0x2902 is the standard Client Characteristic Configuration descriptor, written to enable
	 * notifications or indications on a characteristic.
	 */
	public static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	//Bluetooth Connection Control

	/** TI CCC Serivce UUID */
	public static final UUID TI_CONNECTION_CONTROL_SERVICE_UUID = UUID.fromString("f000ccc0-0451-4000-b000-000000000000");

	/** TI BLE device connection parameters characteristic */
	public static final UUID TI_CONN_PARAMS_CHAR_UUID = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "ccc1"));

	/** TI BLE device request connection parameters characteristic */
	public static final UUID TI_CONN_PARAMS_REQ_CHAR_UUID = UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", "ccc2"));

	/**
	 * Compares against the five Genie Mini characteristic UUIDs in turn and returns the matching
	 * constant's name. Anything else, including the TI and descriptor UUIDs, gives "UNKNOWN". A
	 * null argument throws NullPointerException, since equals is called on it.
	 */
	public static final String characteristicUUIDToNameString(UUID characteristic) {
		if (characteristic.equals(GenieConstants.GENIE_MINI_SERVICE_CHAR_UUID))
			return "GENIE_MINI_SERVICE_CHAR_UUID";
		else if (characteristic.equals(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID))
			return "GENIE_MINI_DATA_SERVICE_CHAR_UUID";
		else if (characteristic.equals(GenieConstants.GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID))
			return "GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID";
		else if (characteristic.equals(GenieConstants.GENIE_MINI_ACK_SERVICE_CHAR_UUID))
			return "GENIE_MINI_ACK_SERVICE_CHAR_UUID";
		else if (characteristic.equals(GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID))
			return "GENIE_MINI_UPDATE_SERVICE_CHAR_UUID";

		return "UNKNOWN";
	}
}
