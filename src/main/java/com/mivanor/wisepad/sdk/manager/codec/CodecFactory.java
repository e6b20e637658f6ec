package com.mivanor.wisepad.sdk.manager.codec;

import com.mivanor.wisepad.sdk.manager.codec.scheme.ChainedCodec;
import com.mivanor.wisepad.sdk.manager.codec.scheme.PrefixCodec;
import com.mivanor.wisepad.sdk.manager.codec.scheme.ShuffleCodec;

public class CodecFactory
{
	/**
	 * Created once when the class loads, so getInstance always returns this same instance.
	 */
	private static CodecFactory m_Instance = new CodecFactory();

	/*
	 * constructor
	 */
	protected CodecFactory()
	{
	}

	/**
	 * Returns the CodecFactory instance
	 *
	 * @return CodecFactory instance
	 */
	public static CodecFactory getInstance()
	{
		return m_Instance;
	}
	
	/**
	 * Returns a new codec of the same type as the given one
	 *
	 * @param inCodec codec whose type is used
	 * @return the new codec, or null for an unknown type
	 */
	public Codec cloneCodec(Codec inCodec)
	{
		// Only the runtime type is used; the given codec's state is not copied, and any other
		// subtype yields null.
		if (inCodec instanceof ChainedCodec)
		{
			return new ChainedCodec();
		}
		else if (inCodec instanceof PrefixCodec)
		{
			return new PrefixCodec();
		}
		else if (inCodec instanceof ShuffleCodec)
		{
			return new ShuffleCodec();
		}

		return null;
	}

}
