package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareUpdatePart2FailedEvent;
import nz.co.zenmeto.geniemini.busevents.GenieGattFirmwareUpdateProgressEvent;
import nz.co.zenmeto.geniemini.model.UnsignedShort;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.ByteUtils;
import nz.co.zenmeto.geniemini.utils.ThreadUtils;

/**
 * Sends one 128-byte block per performTask call: six 20-byte packets, then a packet with up to 8
 * more bytes and the block CRC in bytes 8 and 9. The ack to that last packet posts a progress
 * event whose to-do count lets a new task resume at the next block.
 */
public class GenieGattFirmwareUpdatePartTwoTask extends GenieGattWriteCharacteristicTask implements GenieGattTask.Performable
{

    private static final String TAG = GenieGattFirmwareUpdatePartTwoTask.class.getSimpleName();

    private static final long SLOW_INSTALL_SMALL_SLEEP_TIME = 250;
    private static final long SLOW_INSTALL_LONG_SLEEP_TIME = 1100;
    private static final long FAST_INSTALL_SMALL_SLEEP_TIME = 1;
    private static final long FAST_INSTALL_LONG_SLEEP_TIME = 10;
    private static final long RESPONSE_TIMEOUT_TIME = 4000;

    byte[] mData;

    int mCurrentOffset;

    int mChunkSize;

    int mToDo;

    // Used to store the To Do variable from what it was on the previous pass.
    int mToDoPrevious;


    int mBlockCount;

    boolean mFinished;

    private long mSmallSleepTime = FAST_INSTALL_SMALL_SLEEP_TIME;
    private long mLongSleepTime = FAST_INSTALL_LONG_SLEEP_TIME;

    boolean mReceivedAckCallbackResponse = false;

    // Either start from the beginning of the data or resume from the progress event's to do value.
    public GenieGattFirmwareUpdatePartTwoTask ( byte[] data, GenieGattFirmwareUpdateProgressEvent event )
    {
        super( GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID );

        this.mData = data;

        mSmallSleepTime = FAST_INSTALL_SMALL_SLEEP_TIME;
        mLongSleepTime = FAST_INSTALL_LONG_SLEEP_TIME;

        // Every task starts at the first packet of a block. Resuming relies on the to-do count
        // falling on a block boundary, and progress is reported only after block-end packets.
        mBlockCount = 1;

        if (event == null)
        {
            this.mCurrentOffset = 0;
            this.mToDo = this.mData.length;
            this.mFinished = false;
        }
        else
        {
            // Resumes at the first unsent byte. Example: 1000 bytes with 872 to do gives offset
            // 128. The event's to-do must not exceed the data length.
            this.mCurrentOffset = this.mData.length - event.getToDo();
            this.mToDo = event.getToDo();
            this.mFinished = event.isFinished();
        }

        generateData();

    }

    @Override
    protected void generateData ()
    {
        this.mValue = null;
    }

    @Override
    public boolean performTask(final GenieMini genie)
    {
        Log.i(TAG, "Firmware Update Part Two Task");
        Crashlytics.log(Log.INFO, TAG, "Firmware Update Part Two Task");

        // Each try sleeps mLongSleepTime, 10 ms here, and the limit trips on the 21st completed
        // sleep, about 210 ms. An interrupted sleep skips the count.
        int count = 0;

        // Wait until the updating genie is ready, giving up after 20 tries.
        do
        {

            try
            {
                Thread.sleep( mLongSleepTime );

                if (++count > 20)
                {
                    Log.e( TAG, "No Updating Firmware Genie");
                    BusNotificationUtils.sharedInstance().postEvent(
                            new GenieFirmwareUpdatePart2FailedEvent() );

                    return false;
                }
            }
            catch (InterruptedException e)
            {
                Log.e( TAG, e.getMessage() );
            }

        } while (GenieService.getInstance().getFirmwareUpdatingGenie() == null ||
                !GenieService.getInstance().getFirmwareUpdatingGenie().getGenieConnectionHelper().isReady());

        byte[] blockData = new byte[20];

        // Starts at zero on each call, so the CRC covers only this block's data bytes.
        UnsignedShort crc = new UnsignedShort( 0 );

        mToDoPrevious = mToDo;
        Log.i( TAG, String.format("Updating Block ToDo: %d", mToDo ));

        for (int i = 0; i < 7; i++)
        {
            // Clear the current blockData
            for (int j = 0; j < 20; ++j)
                blockData[j] = 0;

            mFinished = false;
            mChunkSize = 0;

            // blockCount makes sure each pass is either 20 bytes (MTU) or 8 bytes (block)

            if (mBlockCount == 7)
            {
                // Last packet of the block: remaining data plus the CRC, acknowledged by the genie.

                mBlockCount = 0;

                // Will calculate size we got left to write against block size - most time we should be sending block size.
                mChunkSize = mToDo < 8 ? mToDo : 8;
                for (int j = mCurrentOffset; j < mCurrentOffset + (mChunkSize); j++)
                {
                    // We are purposely at an offset to the Data.. the current numbers will be used for CRC.
                    blockData[j - mCurrentOffset] = mData[j];
                }

                // With a zero chunk, the CRC stays as accumulated over this block's earlier
                // packets.
                if (mChunkSize > 0)
                {
                    crc = ByteUtils.crc16_new( crc, blockData, (byte) mChunkSize );

                    // Build the hex dump string.
                    String s = "";
                    for (int b = 0; b < blockData.length; b++)
                    {
                        s += String.format( "%02x", blockData[b] );
                    }

                    Log.i( TAG, String.format( "Updating Block Data: %s", s) );
                    Log.i( TAG, String.format( "Updating Block B: %d", mChunkSize ) );
                    Log.i( TAG, String.format( "Updating Block CRC = %d", crc.getValue() ));
                    Log.i( TAG, String.format( "Updating Block CRC = %#06x", crc.getValue() ));
                }
                else
                {
                    Log.i( TAG, "B IS 0" );
                }

                // Set the CRC in the 9th and 10th bytes.
                blockData[8] = (byte) (crc.getValue() & 0xFF);
                // Low byte first. Example: 0xBEEF is sent as 0xEF, 0xBE.
                blockData[9] = (byte) (crc.getBitwiseShiftRight( 8 ) & 0xFF);

                // Checked before this packet's chunk is subtracted. It is set only when the data
                // ran out before the block-end packet.
                if (mToDo == 0)
                {
                    mFinished = true;
                }
            }
            else if (mToDo > 0)
            {
                // Transmit the 20 bytes making up the block.

                mChunkSize = mToDo < 20 ? mToDo : 20;
                for (int j = mCurrentOffset; j < mCurrentOffset + (mChunkSize); j++)
                {
                    // We are purposely at an offset to the Data.. the current numbers will be used for CRC.
                    blockData[j - mCurrentOffset] = mData[j];
                }
                // When no data is left, this branch is skipped. The packet then goes out all zero
                // and adds nothing to the CRC.
                crc = ByteUtils.crc16_new( crc, blockData, (byte) mChunkSize );
            }

            if (mBlockCount == 0)
            {
                // Reset per block so the callback acts on the first response only. Later
                // duplicates are ignored.
                mReceivedAckCallbackResponse = false;

                GenieService.ResponseCallback responseCallback = new GenieService.ResponseCallback()
                {

                    @Override
                    public void onResponse ( byte[] responseData, Object extra )
                    {
                        // Make sure we haven't already received a response before.
                        if (!mReceivedAckCallbackResponse)
                        {
                            mReceivedAckCallbackResponse = true;

                            // Report the progress of the update along with the ack result.
                            double progress = (mData.length - mToDo) / (double)mData.length;
                            progress *= 100.0;

                            final GenieGattFirmwareUpdateProgressEvent event = new GenieGattFirmwareUpdateProgressEvent( progress );
                            event.setFinished( mFinished );
                            event.setToDo( mToDo );

                            // A null or short response counts as an error. Only four 0x77 bytes
                            // count as success.
                            if (responseData != null && responseData.length >= 4 &&
                                    responseData[0] == 0x77 &&
                                    responseData[1] == 0x77 &&
                                    responseData[2] == 0x77 &&
                                    responseData[3] == 0x77)
                            {
                                // No problem!
                                event.setError( null );
                            }
                            else
                            {
                                // Store that there was an error.
                                event.setError( "ack response error" );
                                Log.e(TAG, "Bad Response while updating firmware data");
                                Crashlytics.log(Log.ERROR, TAG, "Bad Response while updating firmware data");
                            }

                            // Posted on the main thread after mLongSleepTime.
                            ThreadUtils.executeOnMainThreadDelayed( new Runnable()
                            {
                                @Override
                                public void run ()
                                {
                                    BusNotificationUtils.sharedInstance().postEvent( event );
                                }
                            }, mLongSleepTime );
                        }
                    }
                };

                // Registered before the write so an immediate ack reaches this block's callback.
                genie.getGenieConnectionHelper().setAckCallback( responseCallback );


                // Counters advance before the write because the callback may read them once the
                // write is out. The return below skips the loop-end update.
                mToDo -= mChunkSize;
                mCurrentOffset += mChunkSize;
                mBlockCount++;


                boolean result = genie.getGenieConnectionHelper().writeFirmwareData( blockData );


                // Only a failed block-end write aborts the task, posting
                // GenieFirmwareUpdatePart2DataSendFail.
                if (!result)
                {
                    BusNotificationUtils.sharedInstance().postEvent(
                            new GenieFirmwareUpdatePart2DataSendFail() );

                    Log.e(TAG, "Updating had a failure");
                    Crashlytics.log(Log.INFO, TAG, "Updating had a failure");

                    return false;
                }

                // The block has been written; the ack callback reports the result.
                return true;
            }
            else
            {
                // A failed mid-block write is only logged; the remaining packets of the block
                // still go out.
                if (!genie.getGenieConnectionHelper().writeFirmwareData( blockData ))
                {
                    Log.e(TAG, "Updating had a failure mid block");
                    Crashlytics.log(Log.INFO, TAG, "Updating had a failure mid block");
                }

                // Pause of mSmallSleepTime, 1 ms here, between mid-block packets.
                try
                {
                    Thread.sleep( mSmallSleepTime );
                }
                catch (InterruptedException e)
                {
                    Log.e( TAG, e.getMessage() );
                }
            }

            mToDo -= mChunkSize;
            mCurrentOffset += mChunkSize;
            mBlockCount++;
        }

        return true;
    }

    @Override
    public boolean canExecuteTask ()
    {
        return GenieService.getInstance().isFirmwareUpdating();
    }
}
