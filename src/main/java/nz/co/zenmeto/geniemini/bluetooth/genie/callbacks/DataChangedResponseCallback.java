/*
 * Pairs a response callback with a two-byte command key copied from bytes 3 and 4 of a full
 * command, so data arriving for that command can reach the callback.
 */
package nz.co.zenmeto.geniemini.bluetooth.genie.callbacks;

import nz.co.zenmeto.geniemini.bluetooth.GenieService;

public class DataChangedResponseCallback {
    byte[] mCommand = new byte[2];
    GenieService.ResponseCallback mResponseCallback;

    /**
     * The command must hold at least five bytes, or this throws ArrayIndexOutOfBoundsException.
     */
    public DataChangedResponseCallback(byte[] fullCommand, GenieService.ResponseCallback responseCallback) {
        mCommand[0] = fullCommand[3];
        mCommand[1] = fullCommand[4];
        mResponseCallback = responseCallback;
    }

    public byte[] getCommand() {
        return mCommand;
    }

    public GenieService.ResponseCallback getResponseCallback() {
        return mResponseCallback;
    }
}
