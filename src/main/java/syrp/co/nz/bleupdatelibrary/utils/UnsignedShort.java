/*
 * Stores an int held within 0..65535 by masking after every operation, acting as a C unsigned
 * short for the CRC in ByteUtils. It mirrors CChar: the void methods change the value in place,
 * while the get-prefixed methods return an int.
 */
package syrp.co.nz.bleupdatelibrary.utils;

//A class to keep overflow within 16 bits
public class UnsignedShort {

    private static final int UNSIGNED_SHORT_MAX = 65535;

    private int mValue;

    /**
     * -1 becomes 65535 and 0x1FF00 becomes 0xFF00.
     */
    public UnsignedShort(int value){
        this.mValue = value & UNSIGNED_SHORT_MAX;
    }

    public UnsignedShort(UnsignedShort value) {
        this.mValue = value.getValue();
    }

    public void bitwiseShiftLeft(int amount){
        mValue = (mValue << amount) & UNSIGNED_SHORT_MAX;
    }

    public void bitwiseShiftRight(int amount){
        mValue = (mValue >> amount) & UNSIGNED_SHORT_MAX;
    }

    public void bitwiseXor(int withValue){
        mValue = (mValue ^ withValue) & UNSIGNED_SHORT_MAX;
    }

    public int getBitwiseShiftLeft(int amount){
        return ( mValue << amount ) & UNSIGNED_SHORT_MAX;
    }

    public int getBitwiseShiftRight(int amount){
        // Because mValue never has the sign bit set, >> behaves here like an unsigned shift.
        return (mValue >> amount) & UNSIGNED_SHORT_MAX;
    }

    public int getBitwiseXor(int withValue){
        return (mValue ^ withValue) & UNSIGNED_SHORT_MAX;
    }

    public void add(UnsignedShort value){
        // Overflow wraps around: 0xFFFF plus 2 gives 1.
        mValue = (mValue+value.getValue()) & UNSIGNED_SHORT_MAX;
    }

    public int getValue(){
        return mValue;
    }
}
