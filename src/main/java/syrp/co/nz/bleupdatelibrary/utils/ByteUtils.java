/*
 * Byte helpers: a hex dump used for logging, and a byte-wise 16-bit CRC. The CRC is built from
 * CChar and UnsignedShort values, which mask every intermediate result to 8 or 16 bits the way C
 * unsigned types would.
 */
package syrp.co.nz.bleupdatelibrary.utils;

public class ByteUtils {

    /**
     * Keeps the low 8 bits as a signed byte; 200 becomes -56.
     */
    public static byte intToByte(int inInt){
        return (byte)inInt;
    }

    //basically its only for display/debugging nice to show/log hex values
    public static String bytesToHexString(byte[] ba){
        StringBuilder hexString = new StringBuilder();
        // A null array gives an empty string, without the 0x prefix.
        if(ba == null){
            return new String();
        }

        hexString.append("0x");
        for(byte eachByte : ba){

            // For a Byte argument, %02X prints the unsigned value as two digits, so -1 gives FF
            // and {1, -1} gives 0x01FF.
            String hexString2 = String.format("%02X", eachByte);

            hexString.append(hexString2);
        }

        return hexString.toString();
    }

    /**
     * Nibble-folding form of the CRC-16 with polynomial 0x1021, seeded by crcStart. bufferSize is
     * a byte, so at most 127 bytes are processed, and zero or a negative count returns the seed
     * unchanged. Worked case: seed 0xFFFF and the single byte 0x00 give x = 0xF0 and crc = 0xFF00
     * ^ 0x0000 ^ 0x1E00 ^ 0x00F0 = 0xE1F0.
     */
    public static UnsignedShort crc16_new(UnsignedShort crcStart, byte[] byteArray, byte bufferSize){
        UnsignedShort crc = new UnsignedShort(crcStart);
        int byteCounter = 0;
        while(bufferSize-- > 0){
            UnsignedShort crcShifted = new UnsignedShort(crc.getBitwiseShiftRight(8));

            // Array bytes are signed, but the mask inside getBitwiseXor drops the sign extension,
            // so -1 acts as 0xFF.
            CChar x0 = new CChar(crcShifted.getBitwiseXor(byteArray[byteCounter]));

            byteCounter++;

            CChar x5  = new CChar(x0.getBitwiseShiftRight(4));
            CChar x5x0 = new CChar(x0.getBitwiseXor(x5.getValue()));

            UnsignedShort crc8part = new UnsignedShort(crc.getBitwiseShiftLeft(8));
            // After the 16-bit mask, only the low nibble of x survives a shift by 12; 0xF0 gives
            // 0x0000 and 0x0F gives 0xF000.
            UnsignedShort x12crccc5x0 = new UnsignedShort(x5x0.getBitwiseShiftLeftAsShort(12));
            UnsignedShort x5x0ccc1 = new UnsignedShort(x5x0.getBitwiseShiftLeftAsShort(5));


            UnsignedShort x5x0x0 = new UnsignedShort(x5x0.getValue());


            UnsignedShort crcx12 = new UnsignedShort(crc8part.getBitwiseXor(x12crccc5x0.getValue()));
            UnsignedShort crcx5 = new UnsignedShort(crcx12.getBitwiseXor(x5x0ccc1.getValue()));
            UnsignedShort crcx0 = new UnsignedShort(crcx5.getBitwiseXor(x5x0x0.getValue()));


            crc = new UnsignedShort(crcx0);
        }
        return crc;
    }

}
