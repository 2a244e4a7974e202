package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;

/**
 * Queues a single live move command that turns the head to an absolute angle in whole degrees.
 */
public class GenieGattLiveMoveToAbsoluteAngleTask extends GenieGattWriteCharacteristicTask {

    private short mDegrees;

    /**
     * The degrees are stored before generateData() runs, because that method reads mDegrees.
     */
    public GenieGattLiveMoveToAbsoluteAngleTask(short degrees){
        super(GenieConstants.GENIE_MINI_DATA_SERVICE_CHAR_UUID);
        mDegrees = degrees;
        generateData();
    }

    @Override
    protected void generateData(){
        Log.i(TAG, "Live Move To Absolute Angle Task (Gen Data)");
        byte[] value = new byte[6];
        value[0] = 0x01;					//Byte 0  - Constant.
        value[1] = 0x4D;					//Byte 1  - Opcode: Live Move To Absolute Angle (77)
        value[2] = 0x00;					//Byte 2  - Other bits. (unused)
        value[3] = 0x00;					//Byte 3  - Reserved
        // Degrees go out as a little-endian 16-bit value. For example, 300 (0x012C) is sent as 2C
        // 01, and -1 is sent as FF FF.
        value[4] = (byte)(mDegrees & 0xFF);					//Byte 4  - Requested Degrees
        value[5] = (byte)((mDegrees >> 8) & 0xFF);					//Byte 5  - Requested Degrees

        mValue = value;
    }

    /**
     * Return false to say the task should not go and be executed.
     * @return true if can go and execute task
     */
    @Override
    public boolean canExecuteTask() {
        // Blocked while a firmware update is running so that motion packets do not interleave with
        // the update.
        return !GenieService.getInstance().isFirmwareUpdating();
    }
}
