/*
 * Pairs a response callback with a two-byte command key copied from bytes 1 and 2 of a full
 * response, so a matching acknowledgement can be routed to that callback.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie.callbacks;

import nz.co.zenmeto.geniemini.bluetooth.GenieService;

public class AckChangedResponseCallback {
    byte[] mCommand = new byte[2];
    GenieService.ResponseCallback mResponseCallback;

    /**
     * The response must hold at least three bytes, or this throws ArrayIndexOutOfBoundsException.
     */
    public AckChangedResponseCallback(byte[] fullRepsonse, GenieService.ResponseCallback responseCallback) {
        mCommand[0] = fullRepsonse[1];
        mCommand[1] = fullRepsonse[2];
        mResponseCallback = responseCallback;
    }

    public byte[] getCommand() {
        return mCommand;
    }

    public GenieService.ResponseCallback getResponseCallback() {
        return mResponseCallback;
    }
}
