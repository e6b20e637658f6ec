package com.mivanor.wisepad.sdk.manager.strings;

import com.mivanor.wisepad.sdk.manager.keys.RandomKeySource;

public class StringTable extends StringTableBase
{
	@Override
	public void setSource (RandomKeySource in_RandomKey)
	{
		keySource = in_RandomKey;
	}

	/**
	 * Returns the UTF-8 bytes of the entry at the given index, or null on failure
	 */
	public byte [] getEncoded(int in_iIndex)
	{
		try
		{
			// Any exception, such as an index outside entries, makes this return null.
			return entries[in_iIndex].getBytes("UTF-8");
		}
		catch (Exception e)
		{
		}
		return null;
	}

}
