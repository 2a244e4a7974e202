/*
 * Base for descriptor writes: it stores the characteristic UUID, the descriptor UUID and the bytes
 * at construction and tags the task with WRITE_DESCRIPTOR_TASK_TYPE. toString names the descriptor
 * and the bytes.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import java.util.UUID;

import nz.co.zenmeto.geniemini.utils.ByteUtils;

public abstract class GenieGattWriteDescriptorTask extends GenieGattTask {

	public GenieGattWriteDescriptorTask(UUID charUUID, UUID descUUID,
			byte[] value) {
		super(charUUID, WRITE_DESCRIPTOR_TASK_TYPE);

		this.mValue = value;
		this.mDescUUID = descUUID;
	}

	@Override
	protected void generateData() {
	}

	@Override
	public String toString() {
		return String.format("write desc %s value %s",
				mDescUUID.toString(), ByteUtils.bytesToHexString(mValue));
	}
}
