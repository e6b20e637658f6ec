/*
 * Encrypts a string with a fresh ByteCipher key that has six app key characters spliced in at a
 * random position. The key is sent without those bytes, encrypted under a string-table key picked
 * by a seed. It sits between two halves of the Base64 ciphertext, followed by a digit tag.
 * unpackPayload reads the tag from the end, rebuilds the key with app key bytes from in_bData or
 * AppConfig.appKey, and decrypts.
 */
package com.mivanor.wisepad.sdk.manager.codec.scheme;

import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.dialog.ByteCipher;
import com.mivanor.wisepad.sdk.manager.codec.Codec;
import com.mivanor.wisepad.sdk.manager.keys.RandomKeySource;
import com.mivanor.wisepad.sdk.manager.strings.StringTable;

public class ShuffleCodec extends Codec
{

	/**
	 * Same function is in the PrefixCodec class
	 * 
	 * */
	public static byte [] applyCipher(byte [] baData,int inRandomSeed,int inAlgo) throws Exception
	{
		try
		{
			StringTable decryptStringTable = new StringTable();
			decryptStringTable.setSource(new RandomKeySource(new Random(), 24, ""));
			// The key is the UTF-8 form of the string-table entry at the seed index; inAlgo 1
			// encrypts and any other value decrypts.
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
	
	@Override
	public String encrypt(String in_String) throws Exception
	{
		try
		{
			byte abyData []= ByteCipher.createKey();
			int random = ((abyData.length * 1) - 6) + (abyData.length * 0);
			byte abyData1[] = new byte[random];
			// nextInt(random - 7) needs createKey to return more than 13 bytes; the splice
			// position falls in 0 to random - 8.
			System.arraycopy(abyData, 0, abyData1, 0, random);
			// shuffle the key 
			Random randomNumber = new Random(System.currentTimeMillis());
			// get the position at which the app key is inserted into the key
			int iRandomSeed = randomNumber.nextInt(random - 7);
			
			String strKey = AppConfig.appKey;
			byte [] baData = new byte[6 + (abyData.length * 0)];
			// create the byte buffer
			for (int ii = 0; ii < baData.length; ii++)
				baData[ii] = (byte) strKey.charAt(ii);

			// abyData becomes abyData1[0, seed) + six app key bytes + abyData1[seed, random), its
			// original length; with a 32-byte key and seed 5, bytes 5 to 10 hold the app key.
			System.arraycopy(abyData1, 0, abyData, 0, iRandomSeed);
			System.arraycopy(baData, 0, abyData, iRandomSeed, baData.length);
			System.arraycopy(abyData1, iRandomSeed, abyData, iRandomSeed + baData.length,
			random - iRandomSeed);

			// pack the data
			byte [] aby = Base64.encodeBase64(abyData1);
			// get the random seed for shuffling
			int iRdmSeed = randomNumber.nextInt(99);
			// Only the key without app key bytes is sent: Base64, encrypted with the table key for
			// iRdmSeed (0 to 98), then Base64 again.
			byte aby2[] = Base64.encodeBase64(applyCipher(aby, iRdmSeed, 1));
			ByteCipher cbe = new ByteCipher(abyData);
			byte abyInput[] = new byte[in_String.length()];
			for (int ii = 0; ii < abyInput.length; ii++)
				abyInput[ii] = (byte) in_String.charAt(ii);
			// Encrypt the data
			byte abyDt[] = cbe.encrypt(abyInput);
			// pack the data
			byte abyDt1[] = Base64.encodeBase64(abyDt);
			int iDtLength = new Random(System.currentTimeMillis()).nextInt(abyDt1.length
							- 4 + (abyDt1.length * 0));
			// The split is in 1 to length - 5, so the tail abyData3 holds at least one character
			// and the head abyData2 at least five.
			iDtLength = iDtLength == 0 ? 1 : iDtLength;
			
			byte abyData2[] = new byte[abyDt1.length - iDtLength];
			System.arraycopy(abyDt1, 0, abyData2, 0, abyData2.length);
			
			byte abyData3[] = new byte[
									    (abyDt1.length - abyDt1.length)
									   + iDtLength];

			System.arraycopy(abyDt1, abyData2.length, abyData3, 0, abyData3.length);

			String strOutBuffer = iRdmSeed > 9 ? "" + iRdmSeed :  "0" + iRdmSeed;
			String strOutBuffer1 = aby2.length > 9 ? "" + aby2.length :    "0" + aby2.length;
			String strOutBuffer2 = abyData2.length > 9 ? "" + abyData2.length :   "0" + abyData2.length;
			String strOutBuffer3 = iRandomSeed > 9 ? "" + iRandomSeed : "0" + iRandomSeed;

			String strOutBuffer4 = strOutBuffer3 + strOutBuffer1 + strOutBuffer2;

			strOutBuffer4 = strOutBuffer4.length() > 9 ? "" + strOutBuffer4.length() : "0" + strOutBuffer4.length();
			// tag all the data
			String strFormedKey = strOutBuffer + strOutBuffer3 + strOutBuffer1 + strOutBuffer2+ strOutBuffer4;
			StringBuffer hexOutBuffer = new StringBuffer();
			// write each character of the tag as its two nibble values
			for (int ii = 0; ii < strFormedKey.length(); ii++)
			{
				// Every tag character is a digit, so each becomes its high nibble 3 and its value
				// as text: '7' (0x37) gives "37", doubling the tag.
				int iValue = (byte) strFormedKey.charAt(ii);
				hexOutBuffer.append((byte) (iValue >>> 4));
				hexOutBuffer.append((byte) (iValue & 0xf));
			}
			// Example: seed 7, position 12, key field 44 and head 130 form "07124413007" (11
			// characters), written as 22 characters with trailer "22".
			strOutBuffer4 = hexOutBuffer.length() > 9 ? ""+ hexOutBuffer.length() : "0" + hexOutBuffer.length();
			
			// get the data
			return new String(abyData2) + new String(aby2) + new String(abyData3) + hexOutBuffer.toString() + strOutBuffer4;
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
			byte []baData = new byte[in_String.length()];
			for(int ii=0; ii < baData.length ; ii++)
				baData[ii] =(byte) in_String.charAt(ii);
			// Unpack the data
			byte abyDt[] = unpackPayload(baData, in_bData);

			return new String(abyDt);

		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/*
	 * Reads the tag at the end of the payload, rebuilds the data key with the
	 * app key (or the given six bytes) inserted and decrypts the payload with it
	 * */
	public static byte [] unpackPayload(byte [] inPayload, byte [] in_bData) throws Exception
	{
		try
		{
			// Each pair folds back into one character: (byte)('3' << 4) is 0x30, ORed with '7' &
			// 0xF gives '7'.
			int iTagLength = (((inPayload[(inPayload.length - 1)] - 48) + ((inPayload[(inPayload.length - 2)] - 48) * 10)));;
			byte [] abyDataBuffer = new byte[(iTagLength >> 1)];

			for (int ii = 0; ii < iTagLength; ii += 2)
			{
				abyDataBuffer[(ii / 2)] = (byte) (((byte) (inPayload[(inPayload.length
						- 2 - iTagLength + ii)] << 4)) | (inPayload[(inPayload.length - 2
						- iTagLength + ii + 1)] & 0xF));
			}

			byte abyData[] = new byte[2];

			// Tag positions 0-1 hold the table seed, 2-3 the splice position and 4-5 the key field
			// length, each read as two digits.
			int iCipherSeed = ((((abyDataBuffer[1] - 48) + ((abyDataBuffer[0] - 48) * 10))));
			System.arraycopy(abyDataBuffer, 0, abyData, 0, 2);

			int iPayLength = ((((abyDataBuffer[3] - 48) + ((abyDataBuffer[2] - 48) * 10))));
			int iField1Length = (((abyDataBuffer[5] - 48) + ((abyDataBuffer[4] - 48) * 10)));;
			int iField2Index = 0;
			// get the string length
			int ffLength = ((abyDataBuffer.length - 3));
			// Indices 6 through length - 3 hold the head length, read right to left in powers of
			// ten; for "07124413007" they give 0 + 30 + 100 = 130, where the key field starts. The
			// last two tag digits are skipped.
			int ffCount = ffLength;
			while (ffCount > 5)
			{
				// get the byte value
				int iValue = (abyDataBuffer[ffCount] - 48);
				int iNoOfDigits = ffLength - ffCount + 1;
				while (iNoOfDigits > 1)
				{
					iValue *= 10; // multiply by 10.
					iNoOfDigits--;
				}
				iField2Index += iValue;
				ffCount--;
			}
			StringTable decryptStringTable = new StringTable();
			decryptStringTable.setSource(new RandomKeySource(new Random(), 24, ""));
			byte [] baTpmKey = decryptStringTable.getEncoded(iCipherSeed);
			// get the data buffer
			byte abyData2[] = new byte[iField1Length];
			System.arraycopy(inPayload, iField2Index, abyData2, 0, abyData2.length);

			// unpack the byte data
			byte [] baOutBuff = Base64.decodeBase64(abyData2);
			// decrypt the data
			baOutBuff = new ByteCipher(baTpmKey).decrypt(baOutBuff);
			// unpack it
			baOutBuff = Base64.decodeBase64(baOutBuff);
			// get the string length
			int iLen = 6 + baOutBuff.length + (baOutBuff.length * 0);
			byte abyData3[] = new byte[iLen];
			byte abyData5[];
			// get the key
			String strKey = AppConfig.appKey;
			// A one-byte in_bData selects AppConfig.appKey; otherwise it needs at least six bytes.
			if (in_bData.length == 1)
			{
				int ff = 0;
				byte abyValue[] = new byte[6+ (baOutBuff.length * 0)];
				while (ff < abyValue.length)
				{
					abyValue[ff] = (byte) strKey.charAt(ff);
					ff++;
				}
				abyData5 = abyValue;

			}
			else
			{
				abyData5 = new byte[6+ (baOutBuff.length * 0)];
				System.arraycopy(in_bData, 0, abyData5, 0 , abyData5.length);
			}
			System.arraycopy(baOutBuff, 0, abyData3, 0, iPayLength);
			System.arraycopy(abyData5, 0, abyData3, iPayLength, abyData5.length);
			System.arraycopy(baOutBuff, iPayLength, abyData3, iPayLength
					+ abyData5.length, baOutBuff.length - iPayLength);
			// Cuts out the key field, tag and trailer, rejoining head and tail of the Base64
			// ciphertext.
			byte abyData4[] = new byte[(inPayload.length - iField1Length - 2 - iTagLength)
					];
			System.arraycopy(inPayload, 0, abyData4, 0, iField2Index);
			System.arraycopy(inPayload, iField2Index + iField1Length, abyData4,
					iField2Index, inPayload.length - iField1Length - 2 - iTagLength
							- iField2Index);

			baOutBuff = new ByteCipher(abyData3).decrypt(Base64.decodeBase64(abyData4));
			return baOutBuff;
		}
		catch (Exception ex)
		{
			throw ex;
		}

	}
}
