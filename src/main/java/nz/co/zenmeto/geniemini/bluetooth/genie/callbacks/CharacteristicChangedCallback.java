/*
 * Base for listeners on changed characteristic values. Each instance gets a random UUID string,
 * and equality and hashing use only that ID, so every listener stays distinct in sets and maps.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie.callbacks;

import java.util.UUID;

public abstract class CharacteristicChangedCallback {

    public String mUniqueID = UUID.randomUUID().toString();

    @Override
    public boolean equals(Object o) {
        CharacteristicChangedCallback callabck = (CharacteristicChangedCallback) o;
        return mUniqueID.equals(callabck.mUniqueID);
    }

    @Override
    public int hashCode() {
        return mUniqueID.hashCode();
    }

    public abstract void onChanged(byte[] characteristic);
}
