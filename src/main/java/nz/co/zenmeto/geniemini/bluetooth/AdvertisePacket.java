/*
 * Parses a raw BLE advertisement record into its service UUIDs and, for one recognised
 * manufacturer payload, its manufacturer bytes. isGenie then searches the parsed UUID list for the
 * Genie advertise UUID. The parser walks length-type-value structures in order, filling the public
 * fields of a fresh instance. It stops at the first zero, negative or overrunning length, or when
 * fewer than three bytes remain.
 */
package nz.co.zenmeto.geniemini.bluetooth;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth Advertise Packet Filter
 */
public class AdvertisePacket {
	private static final String TAG = AdvertisePacket.class.getSimpleName();

	/**
	 * Filled in the order the UUIDs appear in the record; 16-bit ids are widened onto the
	 * Bluetooth base UUID first.
	 */
	public ArrayList<UUID> mUuids;
	/**
	 * Stays null unless a manufacturer structure passes the two-byte prefix check below.
	 */
	public byte[] mManufacturerData;
	
	public AdvertisePacket() {
		mUuids = new ArrayList<UUID>();
	}

	public static boolean isGenie(AdvertisePacket record) {
		for (UUID uuid : record.mUuids) {
			if (uuid.equals(GenieConstants.GENIE_ADVERTISE_UUID)) return true;
		}
		return false;
	}

	public static AdvertisePacket parseAdvertisementPacket(final byte[] advertisedData, final String deviceName) {
		AdvertisePacket result = new AdvertisePacket();
		byte[] buffer = Arrays.copyOf(advertisedData, advertisedData.length);
		int offset = 0;
		// Each structure is a length byte followed by that many bytes, the first being the type,
		// so len counts the type byte too. The length is read as a signed byte, so a value above
		// 127 comes out negative and ends the parse.
		while (offset < (buffer.length - 2) && offset >= 0) {
			int len = buffer[offset++];
			if (len <= 0 || offset + len > buffer.length)
				break;

			int type = buffer[offset++] & 0xFF;
			UUID tmp;
			
			switch (type) {
				case 0x02: // Partial list of 16-bit UUIDs
				case 0x03: // Complete list of 16-bit UUIDs
					while (len > 2) {
						int uuid16 = buffer[offset++] & 0xFF;
						uuid16 |= ((buffer[offset++] & 0xFF) << 8);
						len -= 2;
						// The low byte comes first, so bytes 0D 18 give 0x180D and the UUID
						// 0000180d-0000-1000-8000-00805f9b34fb.
						tmp = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
						result.mUuids.add(tmp);
					}
					// A well-formed list leaves len at 1, the type byte, so this moves nothing;
					// for example len 5 holds two UUIDs and ends at 1.
					offset += (len - 1);
					break;

				case 0x06: // Partial list of 128-bit UUIDs
				case 0x07: // Complete list of 128-bit UUIDs
					while (len >= 16) {

						try {
							// Wrap the advertised bits and order them.
							ByteBuffer serviceIdBuffer = ByteBuffer.wrap(buffer, offset++, 16).order(ByteOrder.LITTLE_ENDIAN);
							long lsb = serviceIdBuffer.getLong();
							long msb = serviceIdBuffer.getLong();
							result.mUuids.add(new UUID(msb, lsb));
						} catch (IndexOutOfBoundsException e) {
							Log.e(TAG, "BlueToothDeviceFilter.parseUUID of " + deviceName + ": " + e.toString());
						} finally {
							// Move the offset to read the next UUID.
							offset += 15;
							len -= 16;
						}
					}
					break;
				case 0xFF: // Manufacturer Data

					//GM
					if(len > 2 && buffer[offset] == 71 && buffer[offset+1] == 77) {
						int count = 0;
						// The array has len slots, one more than the len-1 payload bytes, and at
						// most 32 bytes are copied into it.
						result.mManufacturerData = new byte[len];
						while (len > 1) {
							if(count < 32) {
								result.mManufacturerData[count++] = buffer[offset++];
							}
							len--;
						}
					} else {
						offset += (len - 1);
					}
					break;
				default:
					offset += (len - 1);
					break;
			}
		}

		return result;
	}
}
