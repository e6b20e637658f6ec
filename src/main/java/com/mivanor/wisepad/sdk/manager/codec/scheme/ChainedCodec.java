/*
 * Builds a string carrying the prefix-encoded app key ahead of a ShuffleCodec payload, and takes
 * it apart again. encrypt writes the encoded key, the shuffle output, then the key part's length
 * as two digits. decrypt reads those digits, decodes that many leading characters back into app
 * key bytes, and passes them to ShuffleCodec.unpackPayload.
 */
package com.mivanor.wisepad.sdk.manager.codec.scheme;

import com.mivanor.wisepad.sdk.data.AppConfig;
import com.mivanor.wisepad.sdk.manager.codec.Codec;
import com.mivanor.wisepad.sdk.manager.codec.CodecFactory;

public class ChainedCodec extends Codec
{

    @Override
    public String encrypt(String in_String) throws Exception
    {
        // first encrypt the key using the Prefix codec
        String strAppKey = CodecFactory.getInstance().cloneCodec(new PrefixCodec()).encrypt(AppConfig.appKey);
        int iStrAppKeyLength = strAppKey.length();
        // store the application key information
        StringBuilder inputStringBuilder = new StringBuilder();
        inputStringBuilder.append(strAppKey);
        // then chain to shuffle codec
        inputStringBuilder.append(CodecFactory.getInstance().cloneCodec(new ShuffleCodec()).encrypt(in_String));
        // add the seed to app key
        inputStringBuilder.append((iStrAppKeyLength > 9 ? "" : "0") + iStrAppKeyLength);

        return inputStringBuilder.toString();
    }

    @Override
    public String decrypt(String in_String, byte [] in_bData) throws Exception
    {
        try
        {
            // Example: a 40-character key part and a 120-character payload give 162 characters
            // ending in "40"; iLength is 40 and the payload slice is 162 - 40 - 2 = 120.
            int iLength = ((in_String.charAt(in_String.length() - 2) - 48) * 10)
            + (in_String.charAt(in_String.length() -1) - 48);        
            
            byte [] baData = new byte[iLength ];
            for (int ii = 0; ii < baData.length; ii++)
            {
                baData[ii] = (byte) in_String.charAt(ii);
            }
            
            // decode the application key
            byte [] baAppKey = ((PrefixCodec) CodecFactory.getInstance().cloneCodec(new PrefixCodec())).
                                decode(baData);            
            // now decrypt with own codec
            byte [] payloadByte = new byte[(in_String.length()- iLength)-2];
            for(int ii=0;ii<payloadByte.length;ii++)
                payloadByte[ii] = (byte)in_String.charAt(ii + iLength);
            // unpackPayload copies the first six decoded app key bytes into the data key; a
            // one-byte array would make it use AppConfig.appKey instead.
            payloadByte = ((ShuffleCodec)CodecFactory.getInstance().cloneCodec(new ShuffleCodec())).unpackPayload(payloadByte, baAppKey);
            return new String(payloadByte);
        }
        catch (Exception ex)
        {
            throw ex;
        }        
        
    }

}
