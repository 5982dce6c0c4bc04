package com.talrotra;

//输入事件参数
public class IONParams {
	private Object[] params = null;
	
	public IONParams(){
		// Fixed 32 slots; an index outside 0 to 31 throws. A move event uses indices up to 4n + 2
		// for n pointers, so seven pointers reach 30 and eight would need 34.
		params = new Object[32];
	}
	
	public void setLong(int index, long lParam){
		params[index] = (Long)lParam;
	}
	
	public void setInt(int index, int lParam){
		params[index] = lParam ;
	}
	
	public void setByte(int index, byte lParam){
		params[index]   = (byte)lParam;
	}
	
	public void setString(int index, String str){
		params[index] = str;
	}
	
	public String getString(int index){
		return (String)params[index];
	}
	
	public long getLong(int index){
		Long retVal = (Long)params[index];
		return retVal;
	}

	/**
	 * Getters cast unchecked: a slot of another type throws ClassCastException, and an empty slot
	 * throws NullPointerException on unboxing.
	 */
	public int getInt(int index){
		Integer retVal = (Integer)params[index];
		return retVal;
	}
	
	public byte getByte(int index){
		Byte retVal = (Byte)params[index];
		return retVal;
	}
	
	public void setFloat(int index, float lParam){
		params[index] = (Float)lParam;
	}
	
	public float getFloat(int index){
		Float retVal = (Float)params[index];
		return retVal;
	}
}
