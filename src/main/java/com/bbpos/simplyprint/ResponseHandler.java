/*
 * Decodes response commands from the device and reports them to the controller. Every payload
 * starts with a header byte whose high nibble flags a finished transaction and whose low nibble
 * counts the mask bytes that follow. Only the first mask byte is checked: each of its bits, from
 * 0x80 down, says whether the next field is present, and a read offset moves past the fields in
 * that fixed order. A successful parse records the command as the last one, may report that the
 * transaction is complete, and then fires the callback for that command. Any parse exception turns
 * into onInvalidResponse instead.
 */
package com.bbpos.simplyprint;

import java.util.Hashtable;

final class ResponseHandler {

	private byte lastCommand;
	private SimplyPrintController controller;

	protected ResponseHandler(SimplyPrintController controller) {
		this.controller = controller;
	}

	/**
	 * The method is synchronized, so responses are handled one at a time and lastCommand is never
	 * updated by two responses at once. Command ids not listed below are ignored without any
	 * callback.
	 */
	protected synchronized final void handleResponse(DataCommand cmd) {
		byte commandId = cmd.getCommandId();

		if (commandId == 0x09) {
			try {
				byte[] data = cmd.getData();
				// For example, a header of 0x11 means the transaction is complete and one mask
				// byte follows, so the first field starts at offset 2.
				boolean isTransactionComplete = ((data[0] & 0xF0) != 0);
				int length = data[0] & 0x0F;
				byte[] result = new byte[length];
				System.arraycopy(data, 1, result, 0, length);

				int offset = 1 + length;
				String isUsbConnected = "";
				String isCharging = "";
				String batteryLevel = "";
				String bootloaderVersion = "";
				String firmwareVersion = "";
				String hardwareVersion = "";
				String productType = "";

				if ((result.length > 0) && ((result[0] & 0x80) != 0)) {
					// A flag is reported as "true" only when its byte is exactly 1. An absent
					// field stays as an empty string in the table, not "false".
					isUsbConnected = (data[offset] == 1 ? true : false) + "";
					offset += 1;
				}
				if ((result.length > 0) && ((result[0] & 0x40) != 0)) {
					isCharging = (data[offset] == 1 ? true : false) + "";
					offset += 1;
				}

				if ((result.length > 0) && ((result[0] & 0x20) != 0)) {
					byte[] temp = new byte[2];
					System.arraycopy(data, offset, temp, 0, 2);
					// The two bytes are read as an unsigned big-endian value, scaled, rounded and
					// divided by 1000. For example, a raw 0x0BB8 (3000) gives
					// 3000/47*69/5*3.3/4.096 ≈ 709.67, which rounds to 710 and gives "0.71".
					batteryLevel = ""
							+ Math.round((double) Integer
									.parseInt(Packets.toHex(temp), 16) / 47.0
									* (33.0 + 36.0) / 5.0 * 3.3 / 4.096)
							/ 1000.0;

					offset += 2;
				}
				if ((result.length > 0) && ((result[0] & 0x10) != 0)) {
					// Each version string has a one-byte length prefix. The byte is signed, so a
					// length of 0x80 or more becomes negative, the array allocation throws, and
					// the response is reported as invalid.
					byte bLen = data[offset];
					offset += 1;
					byte[] bRev = new byte[bLen];
					System.arraycopy(data, offset, bRev, 0, bLen);
					bootloaderVersion = new String(bRev);
					offset += bLen;
				}
				if ((result.length > 0) && ((result[0] & 0x08) != 0)) {
					byte fLen = data[offset];
					offset += 1;
					byte[] fRev = new byte[fLen];
					System.arraycopy(data, offset, fRev, 0, fLen);
					firmwareVersion = new String(fRev);
					offset += fLen;
				}
				if ((result.length > 0) && ((result[0] & 0x04) != 0)) {
					byte hLen = data[offset];

					offset += 1;
					byte[] hRev = new byte[hLen];
					System.arraycopy(data, offset, hRev, 0, hLen);

					hardwareVersion = new String(hRev);
					offset += hLen;

				}

				if ((result.length > 0) && ((result[0] & 0x02) != 0)) {
					byte pLen = data[offset];
					byte[] pType = new byte[pLen];
					// The product type is the last field, so the offset is not advanced. Its bytes
					// are reported as lowercase hex rather than decoded as text.
					System.arraycopy(data, offset + 1, pType, 0, pLen);
					productType = Packets.toHex(pType);
				}

				Hashtable<String, String> hashtable = new Hashtable<String, String>();
				hashtable.put("productId", productType);
				hashtable.put("firmwareVersion", firmwareVersion);
				hashtable.put("bootloaderVersion", bootloaderVersion);
				hashtable.put("hardwareVersion", hardwareVersion);
				hashtable.put("isUsbConnected", isUsbConnected);
				hashtable.put("isCharging", isCharging);
				hashtable.put("batteryLevel", batteryLevel);

				// The transaction-complete callback fires before onDeviceInfo. If parsing throws
				// earlier, neither fires.
				updateStatus(cmd, isTransactionComplete);

				controller.onDeviceInfo(hashtable);
			} catch (Exception ex) {
				ex.printStackTrace();
				controller.onInvalidResponse(commandId);
			}
		} else if (commandId == 0x63) {
			try {
				byte[] data = cmd.getData();
				boolean isTransactionComplete = ((data[0] & 0xF0) != 0);
				int length = data[0] & 0x0F;
				byte[] result = new byte[length];
				System.arraycopy(data, 1, result, 0, length);

				boolean isPrinterOk = false;
				if ((result.length > 0) && ((result[0] & 0x80) != 0)) {
					// The printer counts as OK only when its status byte is 0. If the mask bit is
					// absent, false is reported.
					isPrinterOk = (data[1 + length] == 0 ? true : false);
				}
				updateStatus(cmd, isTransactionComplete);

				controller.onPrinterOk(isPrinterOk);
			} catch (Exception ex) {
				ex.printStackTrace();
				controller.onInvalidResponse(commandId);
			}
		} else if (commandId == 0x65) {
			try {
				byte[] data = cmd.getData();
				boolean isTransactionComplete = ((data[0] & 0xF0) != 0);
				int length = data[0] & 0x0F;
				byte[] result = new byte[length];
				System.arraycopy(data, 1, result, 0, length);

				int printRate = -1;
				if ((result.length > 0) && ((result[0] & 0x80) != 0)) {
					// The rate is read as unsigned, from 0 to 255. It stays -1 when the mask bit
					// is absent.
					printRate = data[1 + length] & 0xFF;
				}
				updateStatus(cmd, isTransactionComplete);

				controller.onPrintRate(printRate);
			} catch (Exception ex) {
				ex.printStackTrace();
				controller.onInvalidResponse(commandId);
			}
		} else if (commandId == 0x5B) {
			try {
				byte[] data = cmd.getData();
				boolean isTransactionComplete = ((data[0] & 0xF0) != 0);
				int length = data[0] & 0x0F;
				byte[] result = new byte[length];
				System.arraycopy(data, 1, result, 0, length);

				// This response carries no fields; only the header and mask must be readable for
				// the acknowledgment to be sent.
				updateStatus(cmd, isTransactionComplete);

				controller.onCommandAcknowledged();
			} catch (Exception ex) {
				ex.printStackTrace();
				controller.onInvalidResponse(commandId);
			}
		} else if (commandId == 0x59) {
			try {
				byte[] data = cmd.getData();
				boolean isTransactionComplete = ((data[0] & 0xF0) != 0);
				int length = data[0] & 0x0F;
				byte[] result = new byte[length];
				System.arraycopy(data, 1, result, 0, length);

				int offset = 1 + length;
				int resultLength = -1;
				boolean commandSuccess = false;

				if ((result.length > 0) && ((result[0] & 0x80) != 0)) {
					resultLength = data[offset] & 0xFF;
					offset += 1;
				}
				if ((result.length > 0) && ((result[0] & 0x40) != 0)) {
					commandSuccess = (data[offset] != 0 ? true : false);
				}

				// Without the length field the response is invalid, and updateStatus is skipped,
				// so lastCommand keeps its previous value.
				if (resultLength < 0) {
					controller.onInvalidResponse(commandId);
				} else {
					updateStatus(cmd, isTransactionComplete);

					// The reported length is one less than the received byte, so 1 becomes 0 and 0
					// becomes -1.
					controller.onResult(resultLength - 1, commandSuccess);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				controller.onInvalidResponse(commandId);
			}
		} else if (commandId == 0x5f) {
			try {
				byte[] data = cmd.getData();
				boolean isTransactionComplete = ((data[0] & 0xF0) != 0);
				int length = data[0] & 0x0F;
				byte[] result = new byte[length];
				System.arraycopy(data, 1, result, 0, length);

				int offset = 1 + length;
				int expectedCount = -1;
				int reportedCount = -1;
				int printerStatus = -1;

				if ((result.length > 0) && ((result[0] & 0x80) != 0)) {
					expectedCount = data[offset] & 0xFF;
					offset += 1;
				}
				if ((result.length > 0) && ((result[0] & 0x40) != 0)) {
					reportedCount = data[offset] & 0xFF;
					offset += 1;
				}
				if ((result.length > 0) && ((result[0] & 0x20) != 0)) {
					// The status byte is kept signed. Only values 0 to 3 lead to a callback below.
					printerStatus = data[offset];
				}
				updateStatus(cmd, isTransactionComplete);

				// A zero status counts as success only when the expected and reported counts
				// match, including when both are absent and stay -1. A missing status or any value
				// outside 0 to 3 fires no printer callback, although updateStatus has already run.
				if (printerStatus == 0) {
					if (expectedCount != reportedCount) {
						controller.onCountMismatch();
					} else {
						controller.onPrinterResult(SimplyPrintController.PrinterResult.SUCCESS);
					}
				} else if (printerStatus == 1) {
					controller.onPrinterResult(SimplyPrintController.PrinterResult.NO_PAPER);
				} else if (printerStatus == 2) {
					controller.onPrinterResult(SimplyPrintController.PrinterResult.WRONG_CMD);
				} else if (printerStatus == 3) {
					controller.onPrinterResult(SimplyPrintController.PrinterResult.OVERHEAT);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				controller.onInvalidResponse(commandId);
			}
		}
	}

	protected final void resetStatus() {
		// A value of 0 stands for no recorded response; no command id handled above is 0.
		lastCommand = 0;
	}

	protected final byte getLastCommand() {
		return lastCommand;
	}

	/**
	 * Only parsed responses reach this method; it records the command id and reports transaction
	 * completion before the caller fires its own callback.
	 */
	private void updateStatus(DataCommand cmd, boolean isTransactionComplete) {
		lastCommand = (byte) cmd.getCommandId();

		if (isTransactionComplete) {
			controller.onTransactionComplete(lastCommand);
		}
	}
}
