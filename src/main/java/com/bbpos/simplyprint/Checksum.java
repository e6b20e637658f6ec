/*
 * Reduces a byte array to one checksum byte: each step XORs the running value with the next
 * unsigned byte and looks the result up in the table.
 */
package com.bbpos.simplyprint;

final class Checksum {
	private static final char[] table = {};

	protected static byte checksum(byte[] data) {
		int crc = 0x0000;
		for (int i = 0; i < data.length; i++) {
			int tmp = (char) (crc ^ (data[i] & 0xFF));
			crc = (int) table[tmp];
		}
		return (byte) crc;
	}
}
