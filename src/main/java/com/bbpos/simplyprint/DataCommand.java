/*
 * Command that carries a byte payload, framed by Packets.buildFrame when encoded. ResponseHandler
 * also uses it as the parsed form of a response, reading the command id and the payload.
 */
package com.bbpos.simplyprint;

final class DataCommand extends Command {
	@Override
	protected final Object clone() throws CloneNotSupportedException {
		return copy();
	}

	private byte[] data;

	protected DataCommand(byte commandId, byte[] data) {
		// Without an explicit sub-command the id defaults to 0; buildFrame still sets its high bit
		// when encoding, so 0x80 goes on the wire.
		super(commandId, (byte) 0x0);
		this.data = data;
	}

	protected DataCommand(byte commandId, byte subCommandId, byte[] data) {
		super(commandId, subCommandId);
		this.data = data;
	}

	protected final byte[] getData() {
		return data;
	}

	@Override
	protected final byte[] encode() {
		return Packets.buildFrame(getCommandId(), getSubCommandId(), data);
	}

	@Override
	protected final Command copy() {
		// The duplicate keeps the same data array reference, so changing the payload bytes through
		// one instance also changes them for the other.
		return new DataCommand(getCommandId(), getSubCommandId(), data);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof DataCommand) {
			DataCommand cmd = (DataCommand) obj;
			if (cmd.getCommandId() == getCommandId()) {
				if (cmd.data == null && data == null) {
					return true;
				}
				try {
					if (cmd.data.length == data.length) {
						for (int i = 0; i < data.length; i++) {
							if (cmd.data[i] != data[i]) {
								return false;
							}
						}
						return true;
					}
					return false;
				} catch (Exception e) {
					return false;
				}
			}
			return false;
		}
		return false;
	}
}
