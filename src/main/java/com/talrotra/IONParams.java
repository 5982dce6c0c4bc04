/*
 * Holds an event's fields in a fixed array of 32 boxed slots, one per index. Setters box the
 * primitive and getters cast and unbox, so reading a slot with another type's getter throws
 * ClassCastException, reading an unset slot with a primitive getter throws NullPointerException,
 * and indices outside 0 to 31 throw ArrayIndexOutOfBoundsException.
 */
package com.talrotra;

//输入事件参数
public class IONParams {
	private Object[] params = null;
	
	public IONParams(){
		params = new Object[32];
	}
	
	public void setLong(int index, long lParam){
		params[index] = lParam;
	}
	
	public void setInt(int index, int lParam){
		params[index] = lParam ;
	}
	
	public void setByte(int index, byte lParam){
		params[index] = lParam;
	}
	
	public void setString(int index, String str){
		params[index] = str;
	}
	
	public String getString(int index){
		return (String)params[index];
	}
	
	public long getLong(int index){
		return (Long)params[index];
	}

	public int getInt(int index){
		return (Integer)params[index];
	}
	
	public byte getByte(int index){
		return (Byte)params[index];
	}
	
	public void setFloat(int index, float lParam){
		params[index] = lParam;
	}
	
	public float getFloat(int index){
		return (Float)params[index];
	}
}
