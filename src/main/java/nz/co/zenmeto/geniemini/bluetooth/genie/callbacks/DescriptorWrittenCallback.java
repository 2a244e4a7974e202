/*
 * Base for listeners told the status of a descriptor write. A random UUID string per instance
 * drives equals and hashCode, keeping each listener distinct in sets and maps.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie.callbacks;

import java.util.UUID;

public abstract class DescriptorWrittenCallback {

    public String uniqueID = UUID.randomUUID().toString();

    @Override
    public boolean equals(Object o) {
        DescriptorWrittenCallback callback = (DescriptorWrittenCallback) o;
        return uniqueID.equals(callback.uniqueID);
    }

    @Override
    public int hashCode() {
        return uniqueID.hashCode();
    }

    public abstract void onDescriptorWritten(int status);

}
