/*
 * Base for outgoing commands. It holds a command id and a sub-command id that can be changed
 * later. Subclasses supply the wire bytes through encode and a duplicate through copy, and clone
 * returns that duplicate.
 */
package com.bbpos.simplyprint;

abstract class Command {
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Returning copy() instead of calling Object.clone means no CloneNotSupportedException is
		// thrown even though the class does not implement Cloneable.
		return copy();
	}

	private byte commandId;
	private byte subCommandId;

	protected Command(byte commandId, byte subCommandId) {
		this.commandId = commandId;
		this.subCommandId = subCommandId;
	}

	protected final byte getCommandId() {
		return commandId;
	}

	protected final byte getSubCommandId() {
		return subCommandId;
	}

	protected final void setSubCommandId(byte subCommandId) {
		this.subCommandId = subCommandId;
	}

	protected abstract byte[] encode();

	protected abstract Command copy();
}
