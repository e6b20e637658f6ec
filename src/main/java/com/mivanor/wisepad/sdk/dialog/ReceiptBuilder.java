package com.mivanor.wisepad.sdk.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.mivanor.wisepad.sdk.data.ReceiptData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Builds the printer bytes of a card or EMI sale receipt: text lines, then the signature as a raster image. */
public class ReceiptBuilder {

	public enum ReceiptType { EMI, CARD }

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public ReceiptBuilder(Context context) {
	}

	public byte[] build(ReceiptData r, Bitmap signature, boolean printSignature, ReceiptType type) {
		out.reset();
		line(r.merchantName);
		line(r.merchantAdd);
		line("DATE: " + r.dateTime);
		line("MID: " + r.mId + "  TID: " + r.tId);
		line("BATCH: " + r.batchNo + "  INVOICE: " + r.invoiceNo);
		line(r.trxType + " " + r.cardType);
		line("CARD: " + r.cardNo + "  EXP: " + r.expDate);
		line("APPR CD: " + r.authCode + "  RRN: " + r.rrNo);
		if (type == ReceiptType.EMI) {
			line("EMI: " + r.noOfEmi + " x " + r.emiPerMonthAmount + " @ " + r.interestRate + "%");
			line("TOTAL PAY: " + r.total_Pay_Amount);
		}
		line("AMOUNT: " + r.currency + " " + r.totalAmount);
		if (printSignature && signature != null) {
			raster(signature);
		}
		line(r.cardHolderName);
		line("\n\n");
		return out.toByteArray();
	}

	private void line(String s) {
		byte[] b = ((s == null ? "" : s) + "\n").getBytes(StandardCharsets.US_ASCII);
		out.write(b, 0, b.length);
	}

	// ESC/POS "GS v 0": one bit a pixel, dark pixels set
	private void raster(Bitmap bmp) {
		int w = (bmp.getWidth() + 7) / 8, h = bmp.getHeight();
		out.write(new byte[] { 0x1D, 0x76, 0x30, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8) }, 0, 8);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w * 8; x += 8) {
				int b = 0;
				for (int i = 0; i < 8; i++) {
					int px = x + i < bmp.getWidth() ? bmp.getPixel(x + i, y) : Color.WHITE;
					if (Color.red(px) + Color.green(px) + Color.blue(px) < 384) b |= 0x80 >> i;
				}
				out.write(b);
			}
		}
	}
}
