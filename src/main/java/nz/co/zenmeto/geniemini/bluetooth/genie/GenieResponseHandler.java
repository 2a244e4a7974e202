/*
 * Routes GATT events for one GenieMini connection to the connection helper, the device object and
 * caller-registered callbacks. Connection state changes go straight to the connection helper.
 * Service discovery turns on notifications for four characteristics, then on the main thread
 * either hands off to the firmware update helper or runs the normal ready sequence. Characteristic
 * notifications are dispatched by UUID: single-slot callbacks are fired and, except the
 * update-service one, cleared, while queued ack and data response callbacks are matched against
 * the reply's command bytes and removed once matched.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.genie.callbacks.AckChangedResponseCallback;
import nz.co.zenmeto.geniemini.bluetooth.genie.callbacks.CharacteristicChangedCallback;
import nz.co.zenmeto.geniemini.bluetooth.genie.callbacks.CharacteristicWrittenCallback;
import nz.co.zenmeto.geniemini.bluetooth.genie.callbacks.DataChangedResponseCallback;
import nz.co.zenmeto.geniemini.bluetooth.genie.callbacks.DescriptorWrittenCallback;
import nz.co.zenmeto.geniemini.busevents.GenieReadyEvent;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.ByteUtils;
import nz.co.zenmeto.geniemini.utils.SettingsUtils;

public class GenieResponseHandler extends BluetoothGattCallback {
	private static final String TAG = GenieResponseHandler.class.getSimpleName();

	// region Members
	GenieMini mGenie;
	/**
	 * Receives every connection state change and is marked ready at the end of the normal
	 * post-discovery sequence.
	 */
	GenieConnectionHelper mGenieConnectionHelper;

	// Callbacks
	CharacteristicWrittenCallback mCharacteristicWrittenCallback;
	/**
	 * Kept after it fires, unlike the hardware, data and ack slots, so it receives every
	 * update-service notification until it is replaced.
	 */
	CharacteristicChangedCallback mUpdateServiceCharacteristicChangedCallback;
	CharacteristicChangedCallback mHardwareCharacteristicChangedCallback;
	CharacteristicChangedCallback mDataCharacteristicChangedCallback;
	/**
	 * One-shot: cleared in onCharacteristicChanged after its first ack notification, so a new one
	 * must be set before each expected reply.
	 */
	CharacteristicChangedCallback mAckCharacteristicChangedCallback;
	/**
	 * One-shot: cleared after the next descriptor write result, whether that write succeeded or
	 * failed.
	 */
	DescriptorWrittenCallback mDescriptorWrittenCallback;

	// Acknowledged Responses
	ArrayList<AckChangedResponseCallback> mAckChangedResponseCallbacks;
	/**
	 * Pending response handlers, appended in registration order; when several match, the earliest
	 * registered is served first and only that one is removed.
	 */
	ArrayList<DataChangedResponseCallback> mDataChangedResponseCallbacks;

	// endregion

	// region Construction

	public GenieResponseHandler(GenieMini genie, GenieConnectionHelper genieConnectionHelper) {
		mGenie = genie;
		mGenieConnectionHelper = genieConnectionHelper;

		// Both queues start empty, so add methods can be called before any GATT event arrives.
		mAckChangedResponseCallbacks = new ArrayList<>();
		mDataChangedResponseCallbacks = new ArrayList<>();
	}

	// endregion

	// region Accessors

	public void setAckCharacteristicChangedCallback(CharacteristicChangedCallback characteristicChangedCallback) {
		mAckCharacteristicChangedCallback = characteristicChangedCallback;
	}

	public void setDataCharacteristicChangedCallback(CharacteristicChangedCallback characteristicChangedCallback) {
		mDataCharacteristicChangedCallback = characteristicChangedCallback;
	}

	public void setHardwareCharacteristicChangedCallback(CharacteristicChangedCallback characteristicChangedCallback) {
		mHardwareCharacteristicChangedCallback = characteristicChangedCallback;
	}

	public void setUpdateServiceCharacteristicChangedCallback(CharacteristicChangedCallback characteristicChangedCallback) {
		mUpdateServiceCharacteristicChangedCallback = characteristicChangedCallback;
	}

	public void setCharacteristicWrittenCallback(CharacteristicWrittenCallback characteristicWrittenCallback) {
		mCharacteristicWrittenCallback = characteristicWrittenCallback;
	}

	public void setDescriptorWrittenCallback(DescriptorWrittenCallback descriptorWrittenCallback) {
		mDescriptorWrittenCallback = descriptorWrittenCallback;
	}

	public void addAckChangedResponseCallback(AckChangedResponseCallback ackChangedResponseCallback) {
		mAckChangedResponseCallbacks.add(ackChangedResponseCallback);
	}

	public void addDataChangedResponseCallback(DataChangedResponseCallback dataChangedResponseCallback) {
		mDataChangedResponseCallbacks.add(dataChangedResponseCallback);
	}

	// endregion

	// region Services discovered

	private void postServicesDiscovered() {
		// During a firmware update the whole normal ready sequence below is skipped, including the
		// ready event and setReady.
		if (mGenie.isUpdating()) {
			mGenie.getGenieFirmwareUpdateHelper().onUpdatingGeniePostServicesDiscovered();
		} else {
			// The connection acknowledgement is sent before the connection interval change and the
			// notification enables, and the ready event is posted only after all of them have been
			// issued.
			mGenie.sendConnectionAcknowledgement();
			if (SettingsUtils.sharedInstance().canThisDeviceTypeIncreaseConnectionInterval()) {
				mGenie.updateConnectionInterval(32, 32, 40);
			}
			mGenie.enableAckNotifications(null);
			mGenie.enableDataNotifications(null);
			mGenie.enableUpdateServiceNotifications(null);

			Crashlytics.log(Log.INFO, TAG, "Post GenieReadyEvent");
			BusNotificationUtils.sharedInstance().getBus().post(new GenieReadyEvent(mGenie));
			// Readiness is flagged last, after the GenieReadyEvent has already been posted to the
			// bus.
			mGenieConnectionHelper.setReady(true);
		}
	}

	// endregion

	// region BluetoothGattCallback overrides

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		// The status argument is not examined; only newState selects which helper method runs.
		switch (newState) {
			case BluetoothProfile.STATE_CONNECTING:
				Log.i(TAG, "onConnectionStateChange,  newState = STATE_CONNECTING");
				Crashlytics.log(Log.INFO, TAG, "onConnectionStateChange,  newState = STATE_CONNECTING");

				mGenieConnectionHelper.onConnecting(gatt);
				break;

			case BluetoothProfile.STATE_CONNECTED:
				Log.i(TAG, "onConnectionStateChange,  newState = STATE_CONNECTED");
				Crashlytics.log(Log.INFO, TAG, "onConnectionStateChange,  newState = STATE_CONNECTED");

				mGenieConnectionHelper.onConnected(gatt);
				break;

			case BluetoothProfile.STATE_DISCONNECTING:
				Log.i(TAG, "onConnectionStateChange,  newState = STATE_DISCONNECTING");
				Crashlytics.log(Log.INFO, TAG, "onConnectionStateChange,  newState = STATE_DISCONNECTING");

				mGenieConnectionHelper.onDisconnecting(gatt);
				break;

			case BluetoothProfile.STATE_DISCONNECTED:
				Log.i(TAG, "onConnectionStateChange,  newState = STATE_DISCONNECTED");
				Crashlytics.log(Log.INFO, TAG, "onConnectionStateChange,  newState = STATE_DISCONNECTED");

				mGenieConnectionHelper.onDisconnected(gatt);
				break;

			default:
				Log.i(TAG, "onConnectionStateChange,  newState = UNKNOWN(" + newState + ")");
				Crashlytics.log(Log.INFO, TAG, "onConnectionStateChange,  newState = UNKNOWN(" + newState + ")");

				// States outside the four known ones are still forwarded with their raw value, so
				// the helper sees every transition.
				mGenieConnectionHelper.onStateChanged(gatt, newState);
		}
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
	}

	@Override
	public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// A non-success status skips characteristic scanning entirely and goes to the retry or
		// disconnect branch at the bottom.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			boolean hasAckNotificationsEnabled = false;
			boolean hasUpdateNotificationsEnabled = false;
			boolean hasHardwareNotificationsEnabled = false;
			boolean hasDataNotificationsEnabled = false;

			BluetoothGattService service = gatt.getService(GenieConstants.GENIE_ADVERTISE_UUID);
			// A missing advertise service yields an empty list, which leaves every flag false and
			// leads to the failure branch instead of a null dereference.
			List<BluetoothGattCharacteristic> characteristics = service != null ? service.getCharacteristics() : new ArrayList<BluetoothGattCharacteristic>();
			Crashlytics.log(Log.ERROR, "SYRP", "Number of characteristics found: " + characteristics.size());

			// Characteristics with any other UUID are ignored, and a flag is set only when
			// setCharacteristicNotification returns true.
			for (BluetoothGattCharacteristic eachCharacteristic : characteristics) {
				if (eachCharacteristic.getUuid().equals(GenieConstants.GENIE_MINI_ACK_SERVICE_CHAR_UUID)) {
					if (gatt.setCharacteristicNotification(eachCharacteristic, true)) {
						hasAckNotificationsEnabled = true;
						Crashlytics.log(Log.INFO, "SYRP", "Enabled ACK Service notifications");
					} else {
						Crashlytics.log(Log.ERROR, "SYRP", "Failed to enable ACK Service notifications");
						Log.e(TAG, "Failed to enable ACK Service notifications");
					}
				} else if (eachCharacteristic.getUuid().equals(GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID)) {
					if (gatt.setCharacteristicNotification(eachCharacteristic, true)) {
						hasUpdateNotificationsEnabled = true;
						Crashlytics.log(Log.INFO, "SYRP", "Enabled Update Service notifications");
					} else {
						Crashlytics.log(Log.ERROR, "SYRP", "Failed to enable Update Service notifications");
						Log.e(TAG, "Failed to enable Update Service notifications");
					}
				} else if (eachCharacteristic.getUuid().equals(GenieConstants.GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID)) {
					if (gatt.setCharacteristicNotification(eachCharacteristic, true)) {
						hasHardwareNotificationsEnabled = true;
						Crashlytics.log(Log.INFO, "SYRP", "Enabled Hardware notifications");
					} else {
						Crashlytics.log(Log.ERROR, "SYRP", "Failed to enable Hardware Service notifications");
						Log.e(TAG, "Failed to enable Hardware Service notifications");
					}
				} else if (eachCharacteristic.getUuid().equals(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID)) {
					if (gatt.setCharacteristicNotification(eachCharacteristic, true)) {
						hasDataNotificationsEnabled = true;
						Crashlytics.log(Log.INFO, "SYRP", "Enabled Data notifications");
					} else {
						Crashlytics.log(Log.ERROR, "SYRP", "Failed to enable Data Service notifications");
						Log.e(TAG, "Failed to enable Data Service notifications");
					}
				}
			}

			// All four notifications must be enabled; if even one characteristic is absent or
			// refused, setup is abandoned.
			if (hasAckNotificationsEnabled && hasUpdateNotificationsEnabled &&
					hasHardwareNotificationsEnabled && hasDataNotificationsEnabled) {

				Log.i(TAG, "Discovered services");
				Crashlytics.log(Log.INFO, TAG, "Discovered services");

				// Finish the setup on the main thread.
				Handler handler = new Handler(Looper.getMainLooper());
				// Posting to the main looper means postServicesDiscovered runs after this callback
				// has returned, never inside it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						postServicesDiscovered();
					}
				}, 1);
			} else {
				// During a firmware update a failed setup triggers another service discovery
				// rather than a disconnect, so this callback can run repeatedly until all four
				// notifications succeed.
				if (mGenie.getGenieFirmwareUpdateHelper().isUpdating()) {
					mGenie.getGatt().discoverServices();
				} else {
					mGenie.disconnect();
				}

				Crashlytics.log(Log.ERROR, "SYRP", "Failed to discover Services");
				Log.i(TAG, "Failed to discover services");
			}
		} else {
			if (mGenie.getGenieFirmwareUpdateHelper().isUpdating()) {
				mGenie.getGatt().discoverServices();
			} else {
				mGenie.disconnect();
			}
			Crashlytics.log(Log.ERROR, "SYRP", "Failed to discover Services,  Status is not GATT_SUCCESS");
			Log.i(TAG, "Failed to discover services");
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		Log.i(TAG, Thread.currentThread().getName() + " : Characteristic " + GenieConstants.characteristicUUIDToNameString(characteristic.getUuid()) +
				" is read with value " + ByteUtils.bytesToHexString(characteristic.getValue()));
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		Log.i(TAG, Thread.currentThread().getName() + " : Characteristic " + GenieConstants.characteristicUUIDToNameString(characteristic.getUuid()) +
				" is written with value " + ByteUtils.bytesToHexString(characteristic.getValue()));
		Crashlytics.log(Log.INFO, TAG, Thread.currentThread().getName() + " : Characteristic " + GenieConstants.characteristicUUIDToNameString(characteristic.getUuid()) +
				" is written with value " + ByteUtils.bytesToHexString(characteristic.getValue()));

		// This slot is persistent: it is not cleared, so it sees the status of every
		// characteristic write, including failures.
		if (mCharacteristicWrittenCallback != null) {
			mCharacteristicWrittenCallback.onWritten(status, characteristic);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] responseBytes = characteristic.getValue();
		// getValue may be null; the length of 0 keeps every indexed comparison below from touching
		// the array, but the null array itself is still passed to callbacks.
		int responseLength = responseBytes != null ? responseBytes.length : 0;
		Crashlytics.log(Log.INFO, TAG, " : Characteristic changed : " + GenieConstants.characteristicUUIDToNameString(characteristic.getUuid()) +
				" value : " + ByteUtils.bytesToHexString(responseBytes));

		if (characteristic.getUuid().equals(GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID)) {
			if (mUpdateServiceCharacteristicChangedCallback != null) {
				mUpdateServiceCharacteristicChangedCallback.onChanged(responseBytes);
			}
		} else if (characteristic.getUuid().equals(GenieConstants.GENIE_MINI_ACK_SERVICE_CHAR_UUID)) {
			// ACK Responses
			if (responseLength >= 4 && responseBytes[0] == 0x79 && responseBytes[1] == 0x79 && responseBytes[2] == 0x79 && responseBytes[3] == 0x79) {
				// Reached only when the reply begins with four 0x79 bytes; this is just logged,
				// and the reply still goes to the callbacks below.
				Crashlytics.log(Log.INFO, TAG, "ACK Error Result");
			}

			// The single-slot ack callback fires before the queued ones, and both can handle the
			// same notification.
			if (mAckCharacteristicChangedCallback != null) {
				mAckCharacteristicChangedCallback.onChanged(responseBytes);
				mAckCharacteristicChangedCallback = null;
			}

			// A command of 0x00 0x00 matches any response; the matched callback is removed.
			int finishedCommand = 0;
			// Only the index is recorded during the loop; removing inside the for-each would throw
			// ConcurrentModificationException, so removal happens after it. Each registered
			// command must hold at least two bytes.
			for (AckChangedResponseCallback eachAckResponseCallback : mAckChangedResponseCallbacks) {
				byte[] responseCommand = eachAckResponseCallback.getCommand();
				// Example: a queued command {0x12, 0x34} matches a reply {0x12, 0x34, ...}; a
				// reply of {0x12} alone never matches, since it has fewer than two bytes.
				if ((responseCommand[0] == 0 && responseCommand[1] == 0) ||
						(responseLength >= 2 && responseCommand[0] == responseBytes[0] && responseCommand[1] == responseBytes[1])) {
					eachAckResponseCallback.getResponseCallback().onResponse(responseBytes, characteristic);
					break;
				} else if (responseLength >= 4 && responseCommand[0] == responseBytes[2] && responseCommand[1] == responseBytes[3]) {
				}
				++finishedCommand;
			}
			// If nothing matched, the index equals the list size and no callback is removed, so
			// unmatched handlers stay queued.
			if (finishedCommand < mAckChangedResponseCallbacks.size()) {
				mAckChangedResponseCallbacks.remove(finishedCommand);
			}
		} else {
			// DATA Responses
			mGenie.getStatus().onGenieProgressUpdate(responseBytes);

			// Every notification that is neither update nor ack reaches the status progress update
			// first, even for UUIDs handled by neither branch below.
			if (characteristic.getUuid().equals(GenieConstants.GENIE_MINI_HARDWARE_SERVICE_CHAR_UUID)) {
				if (mHardwareCharacteristicChangedCallback != null) {
					mHardwareCharacteristicChangedCallback.onChanged(responseBytes);
					mHardwareCharacteristicChangedCallback = null;
				}
			} else if (characteristic.getUuid().equals(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID)) {
				// As with acks, the single-slot data callback is fired and cleared before the
				// queue is searched.
				if (mDataCharacteristicChangedCallback != null) {
					mDataCharacteristicChangedCallback.onChanged(responseBytes);
					mDataCharacteristicChangedCallback = null;
				}

				// Uses the same after-the-loop removal as the ack queue, for the same reason.
				int finishedCommand = 0;
				for (DataChangedResponseCallback eachDataResponseCallback : mDataChangedResponseCallbacks) {
					byte[] commandBytes = eachDataResponseCallback.getCommand();
					// Data replies carry the command one byte later than acks: command {0x0A,
					// 0x0B} matches reply {any, 0x0A, 0x0B, ...}, so at least three bytes are
					// required, and there is no wildcard command here.
					if (responseLength >= 3 && commandBytes[0] == responseBytes[1] && commandBytes[1] == responseBytes[2]) {
						eachDataResponseCallback.getResponseCallback().onResponse(responseBytes, characteristic);
						break;
					}
					++finishedCommand;
				}
				if (finishedCommand < mDataChangedResponseCallbacks.size()) {
					mDataChangedResponseCallbacks.remove(finishedCommand);
				}
			}
		}
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Reads are only logged; no callback is notified.
		Log.i(TAG, Thread.currentThread().getName() + " : Descriptor " + descriptor.getUuid().toString() + " read with value " + ByteUtils.bytesToHexString(descriptor.getValue()));
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// The status only chooses the log text; the callback below receives the raw status either
		// way.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.i(TAG, Thread.currentThread().getName() + " : Descriptor " + descriptor.getUuid().toString() + " written with value " + ByteUtils.bytesToHexString(descriptor.getValue()));
		} else {
			Log.i(TAG, Thread.currentThread().getName() + " : Failed to write descriptor " + descriptor.getUuid().toString());
		}
		if (mDescriptorWrittenCallback != null) {
			mDescriptorWrittenCallback.onDescriptorWritten(status);
			mDescriptorWrittenCallback = null;
		}
	}

	/**
	 * Reliable-write completion, like RSSI and MTU changes, is accepted and ignored.
	 */
	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
	}

	// endregion
}
