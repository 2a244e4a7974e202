/*
 * Base for listeners told when a characteristic write finishes. Each instance carries a random
 * UUID string, and equals and hashCode use only that ID, so two listeners are equal only if they
 * share the same ID.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie.callbacks;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public abstract class CharacteristicWrittenCallback {

    public String mUniqueID = UUID.randomUUID().toString();

    @Override
    public boolean equals(Object o) {
        CharacteristicWrittenCallback callabck = (CharacteristicWrittenCallback) o;
        return mUniqueID.equals(callabck.mUniqueID);
    }

    @Override
    public int hashCode() {
        return mUniqueID.hashCode();
    }

    public abstract void onWritten(int resultDuration, BluetoothGattCharacteristic latestCharacteristic);

}
