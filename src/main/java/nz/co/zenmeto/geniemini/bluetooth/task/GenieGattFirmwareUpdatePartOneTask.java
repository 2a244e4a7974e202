/*
 * Sends the firmware file header to the genie over the update characteristic as seven 20-byte
 * packets: a fixed name, the size in ASCII digits, four zero packets, and a last zero packet
 * carrying a CRC-16. performTask writes the packets in order with pauses between them, and adds
 * each packet to a running CRC only after that packet is accepted. The first failed write posts a
 * failed event, and the nested branches then skip every later write. Before the last write,
 * performTask installs an ack callback that decides whether the start-updating event is posted.
 * The task runs only while the service reports a firmware update.
 */
package nz.co.zenmeto.geniemini.bluetooth.task;

import android.util.Log;

import nz.co.zenmeto.geniemini.GenieConstants;
import nz.co.zenmeto.geniemini.bluetooth.GenieService;
import nz.co.zenmeto.geniemini.bluetooth.genie.GenieMini;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareStartUpdatingEvent;
import nz.co.zenmeto.geniemini.busevents.GenieFirmwareUpdateFailedEvent;
import nz.co.zenmeto.geniemini.model.UnsignedShort;
import nz.co.zenmeto.geniemini.utils.BusNotificationUtils;
import nz.co.zenmeto.geniemini.utils.ByteUtils;
import nz.co.zenmeto.geniemini.utils.ThreadUtils;

public class GenieGattFirmwareUpdatePartOneTask extends GenieGattWriteCharacteristicTask implements
        GenieGattTask.Performable
{

    private static final String TAG = GenieGattFirmwareUpdatePartOneTask.class.getSimpleName();

    String mFilename;

    /**
     * Written as decimal ASCII digits in the second packet; an int has at most 11 characters, so
     * it always fits in 20 bytes.
     */
    int mSize;

    public GenieGattFirmwareUpdatePartOneTask ( String filename, int size )
    {
        super( GenieConstants.GENIE_MINI_UPDATE_SERVICE_CHAR_UUID );
        this.mFilename = filename;
        this.mSize = size;
        generateData();
    }

    @Override
    protected void generateData ()
    {
        // No stored value is built, because performTask sends every packet itself through
        // writeFirmwareData.
        this.mValue = null;
    }

    @Override
    public boolean performTask(GenieMini genie)
    {
        Log.i( TAG, "Firmware Update Part One Task");

        // Stays true unless a write fails. Each failure branch sets it to false, and the nesting
        // means no later packet is sent after that.
        boolean performed = true;

        try
        {
            // A short pause before the first write; an interrupt is only logged and the task
            // carries on.
            Thread.sleep( 100 );
        }
        catch (InterruptedException e)
        {
            Log.e( TAG, e.getMessage() );
        }


        // Set CRC to 0.
        UnsignedShort crc = new UnsignedShort( 0 );

        // Create filename byte array
        byte[] filenameAsBytes = new byte[20];

        // The first six bytes will be the string "gn.bin".
        filenameAsBytes[0] = 'g';
        filenameAsBytes[1] = 'n';
        filenameAsBytes[2] = '.';
        filenameAsBytes[3] = 'b';
        filenameAsBytes[4] = 'i';
        filenameAsBytes[5] = 'n';

        // Fill the rest of the filenameAsBytes array with 0x20 bytes (ASCII space as in rest of buffer is
        // filled with spaces).
        for (int i = 6; i < filenameAsBytes.length; i++)
        {
            // Indices 6 to 18 get spaces. Index 19 is overwritten with zero just below, so the
            // packet ends in a zero byte.
            filenameAsBytes[i] = ByteUtils.intToByte( 0x20 );
        }

        filenameAsBytes[19] = 0;

        // This is the first packet; its boolean result decides whether any further packet is sent.
        boolean success = genie.getGenieConnectionHelper().writeFirmwareData( filenameAsBytes );

        if (!success)
        {
            BusNotificationUtils.sharedInstance().postEvent( new GenieFirmwareUpdateFailedEvent() );

            Log.i( TAG, "Filename Write Failed" );

            performed = false;
        }
        else
        {
            Log.i( TAG, "Filename Successfully Written" );

            try
            {
                // Each accepted packet is followed by a 300 ms pause before the next step.
                Thread.sleep( 300 );
            }
            catch (InterruptedException e)
            {
                Log.e( TAG, e.getMessage() );
            }

            // The CRC starts from zero and runs over all 20 bytes of the name packet, once that
            // packet has been accepted. The length is cast to byte, which holds 20 and 8 without
            // loss.
            UnsignedShort newCRC = ByteUtils.crc16_new( crc, filenameAsBytes, (byte) filenameAsBytes.length );

            filenameAsBytes = new byte[20];
            for (int i = 0; i < filenameAsBytes.length; i++)
            {
                filenameAsBytes[i] = 0;
            }
            // For example, a size of 48213 becomes the bytes '4','8','2','1','3' followed by
            // fifteen zeros.
            String b = String.valueOf( mSize );
            // Need to format filesize to string and turn string into character bytes.
            for (int i = 0; i < b.length(); i++)
            {
                filenameAsBytes[i] = (byte) b.charAt( i );
            }

            if (!genie.getGenieConnectionHelper().writeFirmwareData( filenameAsBytes ))
            {
                BusNotificationUtils.sharedInstance().postEvent( new GenieFirmwareUpdateFailedEvent() );

                Log.i( TAG, "File Size Write Failed" );

                performed = false;
            }
            else
            {
                Log.i( TAG, "File size successfully written" );

                try
                {
                    Thread.sleep( 300 );
                }
                catch (InterruptedException e)
                {
                    Log.e( TAG, e.getMessage() );
                }

                // The running CRC now covers 40 bytes: the name packet and the size packet.
                newCRC = ByteUtils.crc16_new( newCRC, filenameAsBytes, (byte) filenameAsBytes.length );

                // From here on, every packet is this buffer of 20 zero bytes, reused for the four
                // zero writes and for the final packet.
                filenameAsBytes = new byte[20];
                for (int i = 0; i < filenameAsBytes.length; i++)
                {
                    filenameAsBytes[i] = 0;
                }

                if (!genie.getGenieConnectionHelper().writeFirmwareData( filenameAsBytes ))
                {
                    BusNotificationUtils.sharedInstance().postEvent( new GenieFirmwareUpdateFailedEvent() );

                    Log.i( TAG, "ZeroData First Write Failed" );

                    performed = false;
                }
                else
                {
                    // After each accepted zero packet, crc takes the total so far, and newCRC is
                    // then extended by one 20-byte zero packet. The CRC lags the writes by one
                    // packet, and the next step catches it up.
                    crc = newCRC;
                    Log.i( TAG, "ZeroData First Write Successful" );

                    try
                    {
                        Thread.sleep( 300 );
                    }
                    catch (InterruptedException e)
                    {
                        Log.e( TAG, e.getMessage() );
                    }

                    newCRC = ByteUtils.crc16_new( crc, filenameAsBytes, (byte) filenameAsBytes.length );

                    if (!genie.getGenieConnectionHelper().writeFirmwareData( filenameAsBytes ))
                    {
                        BusNotificationUtils.sharedInstance().postEvent( new GenieFirmwareUpdateFailedEvent() );

                        Log.i( TAG, "ZeroData Second Write Failed" );

                        performed = false;
                    }
                    else
                    {
                        crc = newCRC;
                        Log.i( TAG, "ZeroData Second Write Successful" );

                        try
                        {
                            Thread.sleep( 300 );
                        }
                        catch (InterruptedException e)
                        {
                            Log.e( TAG, e.getMessage() );
                        }


                        newCRC = ByteUtils.crc16_new( crc, filenameAsBytes, (byte) filenameAsBytes.length );

                        if (!genie.getGenieConnectionHelper().writeFirmwareData( filenameAsBytes ))
                        {
                            BusNotificationUtils.sharedInstance().postEvent( new GenieFirmwareUpdateFailedEvent() );

                            Log.i( TAG, "ZeroData Third Write Failed" );

                            performed = false;
                        }
                        else
                        {
                            crc = newCRC;
                            Log.i( TAG, "ZeroData Third Write Successful" );

                            try
                            {
                                Thread.sleep( 300 );
                            }
                            catch (InterruptedException e)
                            {
                                Log.e( TAG, e.getMessage() );
                            }

                            newCRC = ByteUtils.crc16_new( crc, filenameAsBytes, (byte) filenameAsBytes.length );

                            if (!genie.getGenieConnectionHelper().writeFirmwareData( filenameAsBytes ))
                            {
                                BusNotificationUtils.sharedInstance().postEvent( new GenieFirmwareUpdateFailedEvent() );

                                Log.i( TAG, "ZeroData Fourth Write Failed" );

                                performed = false;
                            }
                            else
                            {
                                crc = newCRC;
                                Log.i( TAG, "ZeroData Fourth Write Successful" );

                                try
                                {
                                    Thread.sleep( 300 );
                                }
                                catch (InterruptedException e)
                                {
                                    Log.e( TAG, e.getMessage() );
                                }

                                // Adds the fourth zero packet, which brings the total to 120
                                // bytes: the name packet, the size packet and four zero packets.
                                newCRC = ByteUtils.crc16_new( crc, filenameAsBytes, (byte) filenameAsBytes.length );

                                // Update the CRC over the first eight bytes of the zero data.
                                newCRC = ByteUtils.crc16_new( newCRC, filenameAsBytes, (byte) 8 );

                                // Update the two CRC placeholders.
                                filenameAsBytes[8] = (byte) (newCRC.getValue() & 0xFF);
                                // The CRC is stored low byte first: a value of 0x1A2B puts 0x2B in
                                // byte 8 and 0x1A in byte 9. At this point the CRC covers 128
                                // bytes, which is everything sent up to the placeholder itself.
                                filenameAsBytes[9] = (byte) (newCRC.getValue() >> 8 & 0xFF);

                                // Reads the genie's reply to the final packet; this may happen
                                // after performTask has already returned.
                                GenieService.ResponseCallback responseCallback = new GenieService.ResponseCallback()
                                {

                                    @Override
                                    public void onResponse ( byte[] responseData, Object extra )
                                    {
                                        // A response shorter than four bytes counts as a failure.
                                        // Only four 0x77 bytes count as success.
                                        if (responseData.length >= 4 && responseData[0] == ByteUtils
                                                .intToByte( 0x77 ) && responseData[1] == ByteUtils.intToByte( 0x77 ) &&
                                                responseData[2] == ByteUtils
                                                        .intToByte( 0x77 ) && responseData[3] == ByteUtils.intToByte( 0x77 ))
                                        {
                                            Log.i( TAG,
                                                   "Successfully written file data ready for FirmWare update transfer!" );

                                            // Removing the callback means later acks no longer
                                            // reach this handler.
                                            genie.getGenieConnectionHelper().setAckCallback( null );

                                            // The start event is posted on the main thread one
                                            // second after the good reply.
                                            ThreadUtils.executeOnMainThreadDelayed( new Runnable()
                                            {
                                                @Override
                                                public void run ()
                                                {
                                                    BusNotificationUtils.sharedInstance().postEvent(
                                                            new GenieFirmwareStartUpdatingEvent() );
                                                }
                                            }, 1000 );
                                        }
                                        else
                                        {
                                            Log.i( TAG,
                                                   "Firmware Update send File Information Failed." );

                                            // On a bad reply, only the failed event is posted and
                                            // the callback stays installed.
                                            BusNotificationUtils.sharedInstance().postEvent( new GenieFirmwareUpdateFailedEvent() );
                                        }
                                    }
                                };

                                // Installed before the write, so a reply to the final packet finds
                                // the callback already in place.
                                genie.getGenieConnectionHelper().setAckCallback( responseCallback );

                                // A true result only means the write went out. The genie's verdict
                                // arrives through the ack callback, so performTask can return true
                                // and still be followed by a failed event.
                                if (!genie.getGenieConnectionHelper().writeFirmwareData( filenameAsBytes ))
                                {
                                    BusNotificationUtils.sharedInstance().postEvent( new GenieFirmwareUpdateFailedEvent() );

                                    Log.i( TAG, "Final Firmware Update Part One Write Failed" );

                                    performed = false;
                                }
                                else
                                {
                                    Log.i( TAG, "End of Update Part One Function" );
                                }
                            }
                        }
                    }
                }
            }
        }

        // True means all seven writes were accepted, not that the genie acknowledged the header.
        return performed;
    }

    @Override
    public boolean canExecuteTask ()
    {
        // Runs only while the service reports a firmware update.
        return GenieService.getInstance().isFirmwareUpdating();
    }
}
