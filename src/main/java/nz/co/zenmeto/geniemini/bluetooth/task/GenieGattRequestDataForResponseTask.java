package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.utils.ByteUtils;

/**
 * GenieGattRequestDataForResponseTask
 * <pre>
 * Implementation of GenieGattTask that requests data from genie and
 * passes the response on to the given callback.
 *</pre>
 */
public class GenieGattRequestDataForResponseTask extends GenieGattWriteCharacteristicTask implements GenieGattTask.Performable {
	
	int mRequestData;
	GenieService.ResponseCallback mRequestResponseCallback;
	
	/**
	 * Both fields are set before generateData() builds the request from mRequestData.
	 */
	public GenieGattRequestDataForResponseTask(int requestData, GenieService.ResponseCallback requestResponseCallback) {
		super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID, null);
		mRequestData = requestData;
		mRequestResponseCallback = requestResponseCallback;
		generateData();
	}

	@Override
	protected void generateData() {
		byte[] value = new byte[5];
		
		value[0] = 0x01;									//Byte 0  - Constant.
		value[1] = ByteUtils.intToByte(0x1E);				//Byte 1  - Opcode: Request Data (30)
		value[2] = 0x00;									//Byte 2  - Unused.
		// The request code is sent as 16 bits, little-endian. For example, 0x0102 becomes 02 01.
		// Higher bits are dropped.
		value[3] = (byte)(mRequestData & 0x000000FF);		//Byte 3  - Requested action.
		value[4] = (byte)((mRequestData >> 8) & 0x000000FF);//Byte 4  - Requested action.
		
		mValue = value;

	}

	@Override
	public boolean performTask(GenieMini genie) {
		Log.i(TAG, "Request Data For Response Task");
		// The stored callback is wrapped, so it must be non-null whenever a response arrives.
		boolean result = genie.getGenieConnectionHelper().requestDataForResponse(mValue,
				new GenieService.ResponseCallback() {
					
					@Override
					public void onResponse(byte[] value, Object remainder) {
						mRequestResponseCallback.onResponse(value, remainder);
					}
				});
		return result;
	}
	
	/**
	 * Return false to say the task should not go and be executed.
	 * @return true if can go and execute task
	 */
	@Override
	public boolean canExecuteTask() {
	    return !GenieService.getInstance().isFirmwareUpdating();
	}
}
