/*
 * Reports why an update cannot go ahead, using one of the two error codes defined here.
 */
package nz.co.zenmeto.geniemini.busevents;

public class CannotUpdateEvent {
    public static final int ERROR_TYPE_DEVICE_NOT_SUPPORTED = 0;
    public static final int ERROR_CONNECTING_ON_RETRY = 1;

    private int mErrorType;

    public CannotUpdateEvent(int errorType) {
        this.mErrorType = errorType;
    }

    public int getErrorType() {
        return mErrorType;
    }
}
