/*
 * Wraps an int that always holds an unsigned 16-bit value (0..65535). Every constructor and
 * operation masks the result with 0xFFFF, so left shifts drop high bits.
 */
package nz.co.zenmeto.geniemini.model;

public class UnsignedShort {
	
	private static final int UNSIGNED_SHORT_MAX = 65535;
	
	private int mValue;
	
	public UnsignedShort(int value) {
		
		mValue = value & 0xFFFF;
	}
	
	public UnsignedShort(UnsignedShort value) {
		
		// The source is already in range, so no mask is needed.
		mValue = value.getValue();
	}
	
	public void bitwiseShiftLeft(int amount) {
		
		mValue = (mValue << amount) & 0xFFFF;
	}
	
	public void bitwiseShiftRight(int amount) {
		
		mValue = (mValue >> amount) & 0xFFFF;		
	}
	
	public void bitwiseXor(int withValue) {
		
		mValue = (mValue ^ withValue) & 0xFFFF;		
	}
	
	public int getBitwiseShiftLeft(int amount) {
		
		return (mValue << amount) & 0xFFFF;		
	}
	
	public int getBitwiseShiftRight(int amount) {
		
		return (mValue >> amount) & 0xFFFF;		
	}
	
	public int getBitwiseXor(int withValue) {
		
		return (mValue ^ withValue) & 0xFFFF;		
	}
	
	public void add(UnsignedShort value) {
		
		// Both operands are non-negative, so the modulo wraps just like masking: 65535 + 1 gives
		// 0, and 65000 + 1000 gives 464.
		mValue = (mValue + value.getValue()) % (UNSIGNED_SHORT_MAX + 1);		
	}
	
	public int getValue() {
		
		return mValue;
	}
}
