/*
 * Static helpers that print byte arrays as text for logging, move floats and multi-byte integers
 * in and out of little-endian byte order, and run a 16-bit CRC over a byte buffer. The integer
 * readers take the first byte as least significant and do not check array length, so a short array
 * throws ArrayIndexOutOfBoundsException.
 */
package nz.co.zenmeto.geniemini.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import nz.co.zenmeto.geniemini.model.CChar;
import nz.co.zenmeto.geniemini.model.UnsignedShort;

public class ByteUtils
{
    public static String bytesToString( byte[] ba )
    {
        if ( ba == null )
            return new String();
        StringBuilder hex = new StringBuilder( 2* ba.length );
        for ( byte b : ba )
        {
            // Each byte is printed as a signed decimal followed by a space, so 0xFF appears as -1.
            hex.append( ( int ) b + " " );
        }
        return hex.toString();
    }

    public static String bytesToHexString( byte[] ba )
    {
        if ( ba == null )
        {
            return new String();
        }
        StringBuilder hex = new StringBuilder();
        hex.append( "0x" );
        for ( byte b : ba )
        {
            // %02X on a Byte gives two uppercase hex digits even for negative bytes, so {0x0A,
            // 0xFF} yields "0x0AFF".
            hex.append( String.format( "%02X", b ) );
        }
        return hex.toString();
    }

    public static String byteToHexString( byte b )
    {
        return String.format( "%02X", b );
    }

    public static byte intToByte( int i )
    {
        return (byte) i;
    }

    public static byte[] floatToByteArray( float f )
    {
        return ByteBuffer.allocate( Float.SIZE / 8 ).order( ByteOrder.LITTLE_ENDIAN ).putFloat( f ).array();
    }

    public static float getFloat( byte[] bytes )
    {
        return ByteBuffer.wrap( bytes ).order( ByteOrder.LITTLE_ENDIAN ).getFloat();
    }

    public static long byteAsULong( byte byt )
    {
        // Masking with 0xffL stops sign extension, so byte -1 becomes 255 rather than -1.
        return ( byt ) & 0xffL;
    }

    public static long getUInt32( byte[] bytes )
    {
        // Byte 0 is least significant: {0x01, 0x00, 0x00, 0x80} gives 0x80000001 = 2147483649,
        // which stays positive because the result is a long.
        return byteAsULong( bytes[0] ) | byteAsULong( bytes[1] ) << 8 | ( byteAsULong( bytes[2] ) << 16 ) | ( byteAsULong( bytes[3] ) << 24 );
    }

    public static long getUInt16( byte[] bytes )
    {
        return byteAsULong( bytes[0] ) | ( byteAsULong( bytes[1] ) << 8 );
    }

    public static long getUInt8( byte[] bytes )
    {
        return byteAsULong( bytes[0] );
    }

    public static long getInt16( byte[] bytes )
    {
        // Only the low byte is masked, so the high byte keeps its sign: {0x00, 0xFF} gives -256,
        // where getUInt16 would give 65280.
        return ( bytes[0] & 0xFF ) | ( bytes[1] << 8 );
    }

    /**
     * Folds the first aLength bytes of data into the running CRC, one byte per pass, starting from
     * start. A zero or negative aLength processes no bytes and returns start's value. Because
     * aLength is a byte, at most 127 bytes can be covered.
     */
    public static UnsignedShort crc16_new( UnsignedShort start, byte[] data, byte aLength )
    {
        int counter = 0;
        byte aLength2 = aLength;

        UnsignedShort crc = new UnsignedShort( start );

        while( aLength2-- > 0 )
        {
            // Each pass mixes the high byte of the CRC with the next data byte and folds that
            // mix's upper nibble back into it. It then XORs the CRC shifted left by 8 with the mix
            // shifted left by 12, by 5 and unshifted to form the next CRC.
            UnsignedShort crc2 = new UnsignedShort( crc.getBitwiseShiftRight( 8 ) );
            CChar x = new CChar( crc2.getBitwiseXor( data[ counter++ ] ) );
            CChar x2 = new CChar( x.getBitwiseShiftRight( 4 ) );
            CChar x3 = new CChar( x.getBitwiseXor( x2.getValue() ) );
            UnsignedShort crcResultPart1 = new UnsignedShort( crc.getBitwiseShiftLeft( 8 ) );
            UnsignedShort crcResultPart2 = new UnsignedShort( x3.getBitwiseShiftLeftAsShort( 12 ) );
            UnsignedShort crcResultPart3 = new UnsignedShort( x3.getBitwiseShiftLeftAsShort( 5 ) );
            UnsignedShort crcResultPart4 = new UnsignedShort( x3.getValue() );

            UnsignedShort crcCombinationResult1 = new UnsignedShort( crcResultPart1.getBitwiseXor( crcResultPart2.getValue() ) );
            UnsignedShort crcCombinationResult2 = new UnsignedShort( crcCombinationResult1.getBitwiseXor( crcResultPart3.getValue() ) );
            UnsignedShort crcCombinationResult3 = new UnsignedShort( crcCombinationResult2.getBitwiseXor( crcResultPart4.getValue() ) );

            crc = new UnsignedShort( crcCombinationResult3 );
        }
        return crc;
    }
}
