package com.mivanor.wisepad.sdk.manager.strings;

import com.mivanor.wisepad.sdk.manager.keys.RandomKeySource;

public class StringTableBase extends AbstractStringTable
{
	/**
	 * Sets the key source of the string table
	 *
	 * @param in_RandomKey key source
	 */
	@Override
	public void setSource (RandomKeySource in_RandomKey)
	{
		// Only the source is stored; entries are not changed here.
		keySource = in_RandomKey;
	}

}
