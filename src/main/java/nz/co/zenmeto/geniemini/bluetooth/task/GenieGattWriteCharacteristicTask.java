/*
 * Base for characteristic writes: it fixes the task type to WRITE_CHARACTERISTIC_TASK_TYPE and
 * formats the target UUID and bytes for logging. Subclasses either pass bytes to a constructor or
 * build them in generateData.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import java.util.UUID;

import nz.co.zenmeto.geniemini.utils.ByteUtils;

public abstract class GenieGattWriteCharacteristicTask extends GenieGattTask {

	protected GenieGattWriteCharacteristicTask(UUID charUUID) {
		super(charUUID, WRITE_CHARACTERISTIC_TASK_TYPE);
	}

	public GenieGattWriteCharacteristicTask(UUID charUUID, byte[] data) {
		super(charUUID, WRITE_CHARACTERISTIC_TASK_TYPE);

		mValue = data;
	}

	@Override
	protected void generateData() {
	}

	@Override
	public String toString() {
		return String.format("write char : %s value %s",
				mCharUUID.toString(), ByteUtils.bytesToHexString(mValue));
	}
}
