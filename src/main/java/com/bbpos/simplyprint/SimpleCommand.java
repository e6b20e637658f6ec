/*
 * Command with only a command id and a sub-command id, with no payload. It is encoded as a short
 * 0xF1-prefixed frame, and copy and clone return a new instance with the same ids.
 */
package com.bbpos.simplyprint;

final class SimpleCommand extends Command {
	@Override
	protected final Object clone() throws CloneNotSupportedException {
		return copy();
	}

	protected SimpleCommand(byte commandId, byte subCommandId) {
		super(commandId, subCommandId);
	}

	@Override
	protected final byte[] encode() {
		return Packets.buildSimpleFrame(getCommandId(), getSubCommandId());
	}

	@Override
	protected final Command copy() {
		return new SimpleCommand(getCommandId(), getSubCommandId());
	}
}
