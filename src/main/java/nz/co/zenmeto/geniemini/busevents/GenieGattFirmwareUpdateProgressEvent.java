/*
 * Reports firmware update progress. The progress value is set at construction, while the data
 * sent, the to-do count, the finished flag and the error text are optional and set afterwards
 * through setters. Fields left unset read back as zero, false or null.
 */
package nz.co.zenmeto.geniemini.busevents;

public class GenieGattFirmwareUpdateProgressEvent {

    double mProgress;
    int mDataSent;
    int mToDo;
    boolean mFinished;
    String mError;

    public GenieGattFirmwareUpdateProgressEvent(double progress) {
        this.mProgress = progress;
    }

    public void setDataSent(int mDataSent) {
        this.mDataSent = mDataSent;
    }

    public void setToDo(int toDo) {
        this.mToDo = toDo;
    }

    public void setFinished(boolean finished) {
        this.mFinished = finished;
    }

    public void setError(String error) {
        this.mError = error;
    }

    public double getProgress() {
        return mProgress;
    }

    public int getDataSent() {
        return mDataSent;
    }

    public int getToDo() {
        return mToDo;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public String getError() {
        return mError;
    }
}
