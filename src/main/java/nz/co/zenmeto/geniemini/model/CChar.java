/*
 * Wraps an int that always holds an unsigned 8-bit value (0..255): every constructor, mutator and
 * getter result is masked with 255, so left shifts drop bits past bit 7 and additions wrap around.
 * For example, 200 plus 100 gives 300 & 255 = 44.
 */
package nz.co.zenmeto.geniemini.model;

public class CChar {
	
	private static final int CHAR_MAX = 255;
	
	int mValue;
	
	public CChar(int value){
		mValue = value & CHAR_MAX;
	}
	
	public CChar(CChar value){
		// The source is already masked, so no new mask is needed.
		mValue = value.getValue();
	}
	
	public void bitwiseShiftLeft(int amount){
		mValue = (mValue << amount) & CHAR_MAX;
	}
	
	public void bitwiseShiftRight(int amount){
		// mValue is never negative, so the arithmetic right shift fills with zeros.
		mValue = (mValue >> amount) & CHAR_MAX;
	}
	
	public void bitwiseXor(int withValue){
		mValue = (mValue ^ withValue) & CHAR_MAX;
	}
	
	public int getBitwiseShiftLeft(int amount){
		return (mValue << amount) & CHAR_MAX;
	}
	
	/**
	 * Masks to 16 bits, so high bits survive: 0xAB shifted by 4 gives 0xAB0 here but 0xB0 from
	 * getBitwiseShiftLeft.
	 */
	public int getBitwiseShiftLeftAsShort(int amount){
		return (mValue << amount) & 0xffff;
	}
	
	public int getBitwiseShiftRightAsShort(int amount){
		return (mValue >> amount) & 0xffff;
	}
	
	public int getBitwiseShiftRight(int amount){
		return (mValue >> amount) & CHAR_MAX;
	}
	
	public int getBitwiseXor(int withValue){
		return (mValue ^ withValue) & CHAR_MAX;
	}
	
	public void add(CChar value){
		mValue = (mValue + value.getValue()) & CHAR_MAX;
	}
	
	public int getValue(){
		return mValue;
	}
	
	public void setValue(int value){
		mValue = value & CHAR_MAX;
	}

}
