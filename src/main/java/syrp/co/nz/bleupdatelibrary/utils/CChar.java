/*
 * Stores an int held within 0..255 by masking after every operation, acting as an unsigned 8-bit
 * char. The void methods change the stored value, while the get-prefixed methods return a result
 * and leave it unchanged.
 */
package syrp.co.nz.bleupdatelibrary.utils;

//A class to keep overflow within 8 bits

public class CChar{
    private static final int CHAR_MAX = 255;

    int mValue;

    /**
     * Only the low 8 bits are kept: -1 is stored as 255 and 0x1AB as 0xAB.
     */
    public CChar(int value){
        mValue = value & CHAR_MAX;
    }

    public CChar(CChar value) {
        mValue = value.getValue();
    }

    public void bitwiseShiftLeft(int amount){
        mValue = (mValue << amount) & CHAR_MAX;
    }

    public void bitwiseShiftRight(int amount){
        mValue = (mValue >> amount) & CHAR_MAX;
    }

    public void bitwiseXor(int withValue){
        mValue = (mValue ^ withValue) & CHAR_MAX;
    }

    public int getBitwiseShiftLeft(int amount){
        return ( mValue << amount ) & CHAR_MAX;
    }

    /**
     * Masks to 16 bits instead of 8, so bits shifted beyond the byte are kept, as the CRC's shifts
     * by 5 and 12 need. Example: 0xF0 shifted by 5 gives 0x1E00.
     */
    public int getBitwiseShiftLeftAsShort(int amount){
        return mValue << amount & 0xffff;
    }

    public int getBitwiseShiftRightAsShort(int amount){
        return mValue >> amount & 0xffff;
    }

    public int getBitwiseShiftRight(int amount){
        return (mValue >> amount) & CHAR_MAX;
    }

    public int getBitwiseXor(int withValue){
        return (mValue ^ withValue) & CHAR_MAX;
    }

    public void add(CChar value){
        mValue = (mValue+value.getValue())&CHAR_MAX;
    }

    public int getValue(){
        return mValue;
    }

    public void setValue(int value){
        mValue = (value)&CHAR_MAX;
    }
}
