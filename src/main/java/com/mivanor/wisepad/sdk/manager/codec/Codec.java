package com.mivanor.wisepad.sdk.manager.codec;

/**
 * This class is used to encrypt the input string.
 * 
 */
public abstract class Codec
{
	
	/**
	 * It will encrypt the string
	 */
	abstract public String encrypt(String in_String) throws Exception ;
	
	/**
	 * It will decrypt the string
	 */
	abstract public String decrypt(String in_String,
	byte [] baData) throws Exception ;


}
