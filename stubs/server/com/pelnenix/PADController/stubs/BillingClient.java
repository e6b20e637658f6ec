package com.pelnenix.PADController.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/*
 * Example billing app (the PAD controller's caller): sends one request to the PAD controller on
 * localhost TCP 8082 (function code (2), data length (4), data) and prints and returns the answer.
 * Code 0x0997 carries a CSV "billingId,txnType,amount"; 1, 2, 3, 7, 8 "amount,txnType";
 * 4 raw frame bytes; 6 text to print.
 */
public class BillingClient {

    public static String request(int code, byte[] data) throws IOException {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 8082)) {
            OutputStream out = s.getOutputStream();
            out.write(new byte[]{(byte) (code >> 8), (byte) code, (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
            out.write(data);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] h = new byte[6];
            in.readFully(h);
            byte[] answer = new byte[((h[2] & 0xFF) << 24) | ((h[3] & 0xFF) << 16) | ((h[4] & 0xFF) << 8) | (h[5] & 0xFF)];
            in.readFully(answer);
            String text = new String(answer, StandardCharsets.ISO_8859_1);
            System.out.printf("billing app <- PAD controller [%04X]: %s%n", ((h[0] & 0xFF) << 8) | (h[1] & 0xFF), text);
            return text;
        }
    }

    public static String request(int code, String data) throws IOException {
        return request(code, data.getBytes(StandardCharsets.ISO_8859_1));
    }
}
