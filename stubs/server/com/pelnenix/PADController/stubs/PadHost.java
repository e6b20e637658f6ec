package com.pelnenix.PADController.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/*
 * Stand-in for the terminal's payment host (a server on this machine, plain TCP), reached through
 * the PAD controller's online session. A packet: 7-byte header whose bytes 5-6 are the data length
 * (big-endian), then the data. Each request is authorised: the reply carries "AUTH <n> <data>",
 * n counting the requests it has served.
 */
public class PadHost extends Thread {
    public final ServerSocket server;
    private int served;

    public PadHost() throws IOException {
        super("PadHost");
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                while (true) {
                    byte[] h = new byte[7];
                    in.readFully(h);
                    byte[] data = new byte[((h[5] & 0xFF) << 8) | (h[6] & 0xFF)];
                    in.readFully(data);
                    byte[] reply = ("AUTH " + (++served) + " " + new String(data, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
                    h[5] = (byte) (reply.length >> 8);
                    h[6] = (byte) reply.length;
                    out.write(h);
                    out.write(reply);
                    out.flush();
                }
            } catch (IOException e) {
                // connection closed by the PAD controller
            }
        }
    }
}
