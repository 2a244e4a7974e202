/*
 * Base for GATT write tasks. Each task holds a target characteristic UUID, an optional descriptor
 * UUID, the bytes to write and a type code, and reports success or failure to an optional
 * Listener. Subclasses fill mValue in generateData and decide through canExecuteTask whether they
 * may run now.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import java.util.UUID;

import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;

public abstract class GenieGattTask {

	public interface Listener {
		public void onSequenceTaskSuccessfullyCompleted();

		public void onSequenceTaskFailed();
	}

	public interface Performable {
		public boolean performTask(GenieMini genie);
	}

	public static final int WRITE_DESCRIPTOR_TASK_TYPE = 0;
	public static final int WRITE_CHARACTERISTIC_TASK_TYPE = 1;

	protected static final String TAG = GenieGattTask.class.getSimpleName();

	private Listener mListener;

	/**
	 * A new random UUID is drawn for each instance, and equals and hashCode use only this field.
	 * Two tasks with identical bytes and targets are therefore still unequal.
	 */
	public UUID uniqueID = UUID.randomUUID();
	public UUID mCharUUID;
	public UUID mDescUUID;
	public byte[] mValue;
	public int mType;

	public GenieGattTask(UUID charUUID, int type) {
		this.mCharUUID = charUUID;
		this.mType = type;
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	/**
	 * Nothing happens when no listener has been set; onFailed behaves the same way.
	 */
	public void onSuccessful() {
		if (mListener != null) {
			mListener.onSequenceTaskSuccessfullyCompleted();
		}
	}

	public void onFailed() {
		if (mListener != null) {
			mListener.onSequenceTaskFailed();
		}
	}

	/* _____________________ ABSTRACT ____________________ */

	public abstract boolean canExecuteTask();

	/* ____________________ OVERRIDE _____________________ */

	@Override
	public String toString() {
		return "Unknown task type";
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GenieGattTask)) {
			return false;
		}

		GenieGattTask task = (GenieGattTask) o;

		return uniqueID.toString().equals(task.uniqueID.toString());
	}

	protected abstract void generateData();

	@Override
	public int hashCode() {
		return uniqueID.toString().hashCode();
	}
}
