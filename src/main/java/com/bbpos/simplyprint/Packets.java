/*
 * Builds the byte frames that commands send to the device and converts bytes to and from hex text.
 * Data frames carry the command id, the sub-command id with its high bit set, a 16-bit big-endian
 * length, the payload and a checksum byte. Simple frames carry a fixed 0xF1 marker, the two ids
 * and a checksum. Both are then byte-stuffed between a 0xAA start and a 0xBB end marker. Each
 * build logs the unstuffed bytes and then notifies the shared controller, so _controller must be
 * set before any command is encoded.
 */
package com.bbpos.simplyprint;

import android.os.Build;

import java.io.ByteArrayOutputStream;

final class Packets {

	/**
	 * Both frame builders call onCommandEncoded on this controller after every build; if it is
	 * still null when a frame is built, a NullPointerException is thrown.
	 */
	protected static SimplyPrintController _controller;

	protected static byte[] buildFrame(byte commandId, byte subCommandId,
			byte[] data) {
		// The high bit of the sub-command id is set here, so the framed bytes, the checksum and
		// the logged copy all use the marked value; for example, sub-command 0x01 becomes 0x81.
		subCommandId = (byte) (subCommandId | 0x80);

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		output.write(commandId);
		output.write(subCommandId);

		// The length is written as two big-endian bytes: a 300-byte payload gives 0x01 0x2C, and a
		// null payload gives 0x00 0x00. Only the low 16 bits survive, so lengths above 65535 wrap.
		output.write((byte) (data == null ? 0 : data.length >> 8));
		output.write((byte) (data == null ? 0 : data.length));
		if (data != null) {
			output.write(data, 0, data.length);
		}

		// The checksum input is exactly the header, length and payload already written to output,
		// so the checksum byte covers everything in the frame before it.
		ByteArrayOutputStream outputForChecksum = new ByteArrayOutputStream();
		outputForChecksum.write(commandId);
		outputForChecksum.write(subCommandId);
		outputForChecksum.write((byte) (data == null ? 0 : data.length >> 8));
		outputForChecksum.write((byte) (data == null ? 0 : data.length));
		if (data != null) {
			outputForChecksum.write(data, 0, data.length);
		}
		output.write(Checksum.checksum(outputForChecksum.toByteArray()));

		// unstuffed frame with its checksum, used for logging
		ByteArrayOutputStream outputForExternal = new ByteArrayOutputStream();
		outputForExternal.write(outputForChecksum.toByteArray(), 0,
				outputForChecksum.size());
		outputForExternal.write(Checksum.checksum(outputForChecksum
				.toByteArray()));

		// The snapshot holds the complete frame including its checksum, so the checksum byte is
		// escaped too if it collides with a marker value.
		byte[] byteArray = output.toByteArray();
		output.reset();

		// byte stuffing
		output.write((byte) 0xAA);
		for (int i = 0; i < byteArray.length; i++) {
			if (byteArray[i] == (byte) 0xAA || byteArray[i] == (byte) 0xBB
					|| byteArray[i] == (byte) 0xCC) {
				output.write((byte) 0xCC);
			}
			output.write((byte) byteArray[i]);
		}
		output.write((byte) 0xBB);

		// The log gets the unstuffed frame, without markers or escape bytes.
		Log2.log("out: " + toHex(outputForExternal.toByteArray()));
		_controller.onCommandEncoded();
		return output.toByteArray();
	}

	/**
	 * A simple frame has no length field and no payload, and, unlike buildFrame, leaves the
	 * sub-command id as given without setting its high bit. The 0xF1 marker is part of the
	 * checksum input.
	 */
	protected static byte[] buildSimpleFrame(byte commandId, byte subCommandId) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		output.write((byte) 0xF1);
		output.write(commandId);
		output.write(subCommandId);

		ByteArrayOutputStream outputForChecksum = new ByteArrayOutputStream();
		outputForChecksum.write((byte) 0xF1);
		outputForChecksum.write(commandId);
		outputForChecksum.write(subCommandId);
		output.write(Checksum.checksum(outputForChecksum.toByteArray()));

		// unstuffed frame with its checksum, used for logging
		ByteArrayOutputStream outputForExternal = new ByteArrayOutputStream();
		outputForExternal.write(outputForChecksum.toByteArray(), 0,
				outputForChecksum.size());
		outputForExternal.write(Checksum.checksum(outputForChecksum
				.toByteArray()));

		byte[] byteArray = output.toByteArray();
		output.reset();

		// byte stuffing
		output.write((byte) 0xAA);
		for (int i = 0; i < byteArray.length; i++) {
			if (byteArray[i] == (byte) 0xAA || byteArray[i] == (byte) 0xBB
					|| byteArray[i] == (byte) 0xCC) {
				output.write((byte) 0xCC);
			}
			output.write((byte) byteArray[i]);
		}
		output.write((byte) 0xBB);

		Log2.log("out: " + toHex(outputForExternal.toByteArray()));
		_controller.onCommandEncoded();
		return output.toByteArray();
	}

	protected static String toHex(byte[] bytes) {
		// Converts an array of bytes into a string of hex characters.

		if (bytes == null) {
			return "null";
		}

		// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving two
		// lowercase digits per byte: 0x0A gives 0x10A, then "10a", then "0a". An empty array gives
		// an empty string.
		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			result += Integer.toString((bytes[i] & 0xff) + 0x100, 16)
					.substring(1);
		}
		return result;
	}

	protected static byte[] fromHex(String str) {
		// Converts a string of hex characters into an array of bytes.

		byte[] result = null;
		// A null input is treated as an empty string, so the result is an empty array rather than
		// null.
		if (str == null) {
			str = "";
		}

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		// The loop reads pairs of characters, so an odd trailing character is ignored: "a1b" gives
		// the single byte 0xA1. A non-hex pair throws NumberFormatException.
		for (int i = 0; i < str.length() - 1; i += 2) {
			int hex_value = Integer.parseInt(str.substring(i, i + 2), 16);
			byteOut.write(hex_value);

		}
		result = byteOut.toByteArray();
		return result;
	}

	static {
		// Chooses two zero-padding counts from Build.MODEL and Build.MANUFACTURER. The first
		// matching branch wins; if no branch assigns them, the starting values of 25 and 16 stay.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int paddingZerosForPrintAsByteGraphics = 25;
		int paddingZerosForPrintAsCaption = 16;
		if (Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("Lenovo P700i")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("HYUNDAI H6")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A798t")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A690")
				|| Build.MODEL.equalsIgnoreCase("TOOKY T85")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("T-Mobile G2")
				|| Build.MODEL.equalsIgnoreCase("GHONG W100")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A65")
				|| Build.MODEL.equalsIgnoreCase("")) {
			paddingZerosForPrintAsByteGraphics = 16;
			paddingZerosForPrintAsCaption = 50;
		} else if (Build.MODEL.equalsIgnoreCase("8150")
				|| Build.MODEL.equalsIgnoreCase("Lenovo K860")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")) {
			paddingZerosForPrintAsByteGraphics = 16;
			paddingZerosForPrintAsCaption = 100;
		} else if (Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I717")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A366t")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A520")
				|| Build.MODEL.equalsIgnoreCase("Lenovo A500")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MODEL.toUpperCase().contains("")
				|| Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
			paddingZerosForPrintAsByteGraphics = 16;
			paddingZerosForPrintAsCaption = 25;
		} else if (Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")
				|| Build.MODEL.equalsIgnoreCase("")) {
			paddingZerosForPrintAsByteGraphics = 50;
			paddingZerosForPrintAsCaption = 50;
		} else if (!Build.MODEL.equalsIgnoreCase("")) {
			paddingZerosForPrintAsByteGraphics = Build.MODEL
					.equalsIgnoreCase("") ? 50 : 16;
		}

		// the buffers built below are not kept
		for (int i = 0; i < paddingZerosForPrintAsByteGraphics; i++) {
			output.write(0);
		}
		output.toByteArray();
		output.reset();
		for (int i = 0; i < paddingZerosForPrintAsCaption; i++) {
			output.write(0);
		}
		output.toByteArray();
		output.reset();
		// This buffer gets 28 bytes: seven pairs of 0x05 followed by seven pairs of 0xFA.
		for (int i = 0; i < 7; i++) {
			output.write((byte) 0x05);
			output.write((byte) 0x05);
		}
		for (int i = 0; i < 7; i++) {
			output.write((byte) 0xFA);
			output.write((byte) 0xFA);
		}
		output.toByteArray();
		output.reset();
		// This buffer holds the same 28 bytes in the opposite order: seven pairs of 0xFA, then
		// seven pairs of 0x05.
		for (int i = 0; i < 7; i++) {
			output.write((byte) 0xFA);
			output.write((byte) 0xFA);
		}
		for (int i = 0; i < 7; i++) {
			output.write((byte) 0x05);
			output.write((byte) 0x05);
		}
		output.toByteArray();
		output.reset();
	}
}
