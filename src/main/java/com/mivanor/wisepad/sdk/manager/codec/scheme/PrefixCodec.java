package com.mivanor.wisepad.sdk.manager.codec.scheme;

import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import com.mivanor.wisepad.sdk.dialog.ByteCipher;
import com.mivanor.wisepad.sdk.manager.codec.Codec;
import com.mivanor.wisepad.sdk.manager.keys.RandomKeySource;
import com.mivanor.wisepad.sdk.manager.strings.StringTable;

public class PrefixCodec extends Codec
{

	/**
	 * Same function is in the ShuffleCodec class
	 * 
	 * */
	public static byte [] applyCipher(byte [] baData,int inRandomSeed,int inAlgo) throws Exception
	{
		// The seed picks the table entry used as the cipher key; inAlgo 1 encrypts, any other
		// value decrypts.
		try
		{
			StringTable decryptStringTable = new StringTable();
			decryptStringTable.setSource(new RandomKeySource(new Random(), 24, ""));
			byte [] baTpmKey = decryptStringTable.getEncoded(inRandomSeed);
			return inAlgo == 1 ? 
								// encrption
							    new ByteCipher(baTpmKey).encrypt(baData) :
								// decryption
								new ByteCipher(baTpmKey).decrypt(baData);
		}
		catch (Exception ex)
		{
			throw ex;
		}
		
	}
	

	/**
	 * The output is the seed's tens digit, the Base64 of the ciphered bytes, then the seed's units
	 * digit; the seed is 0 to 98, so seed 7 gives "0...7" and seed 42 gives "4...2".
	 */
	@Override
	public String encrypt(String in_String) throws Exception
	{

		// convert the input to byte
		byte [] baData = new byte[in_String.length()];
		// get the buffer
		for (int ii = 0; ii < in_String.length(); ii++)
		{
			// Only the low 8 bits of each char are kept.
			baData[ii] = (byte) in_String.charAt(ii);
		}
		// get the random number
		int iRandomSeed = new Random(System.currentTimeMillis()).nextInt((baData.length * 0) + 99);
		// create the byte buffer
		byte baDataBuffer[] = Base64.encodeBase64(applyCipher(baData,iRandomSeed,1));
		// append the random key
		byte baKey[] = new byte[baDataBuffer.length + 2];
		// random seed 1st byte
		baKey[0] = (byte) (48 + ((iRandomSeed > 9) ? (iRandomSeed / 10) : 0));
		// the packed data
		System.arraycopy(baDataBuffer, 0, baKey, 1, baDataBuffer.length);
		// random seed 2nd byte
		baKey[(baDataBuffer.length + 1)] =  (byte)  (48 + ((iRandomSeed > 9) ? (iRandomSeed % 10) : iRandomSeed));
		// return the string
		return new String(baKey);

	}

	/**
	 * Decodes a payload made of the first seed digit, the packed data and the second seed digit
	 **/
	public byte[] decode(byte [] inPayload) throws Exception
	{
		// The first and last bytes must be the seed digits, so the input needs at least two bytes.
		try
		{
			// random seed for decryption
			int iSeed = ((((inPayload[0] - 48) * 10) 		 +
						   (inPayload[(inPayload.length - 1)] - 48)));
			// This drops the two seed digits and leaves only the Base64 text.
			byte abyData[] = new byte[inPayload.length - 2];
			System.arraycopy(inPayload, 1, abyData, 0, abyData.length);
			// unpack the data
			abyData = Base64.decodeBase64(abyData);
			// decrypt the data and return
			return applyCipher(abyData,iSeed,0);
			
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	@Override
	public String decrypt(String in_String, byte[] in_bData) throws Exception
	{

		try
		{
			byte baDataBuffer[] = new byte[in_String.length()];
			for (int ii = 0; ii < baDataBuffer.length; ii++)
			{
				baDataBuffer[ii] =  (byte)  in_String.charAt(ii);
			}

			// call the decode method
			baDataBuffer = decode(baDataBuffer);
			// return the string
			return new String(baDataBuffer);

		}
		catch (Exception e)
		{
			throw e;
		}
	}
}
