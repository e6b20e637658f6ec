package com.pelnenix.PADController.stubs;

import com.pelnenix.PADController.CCRCCalculator;
import com.pelnenix.PADController.CryptoHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for the PAD card terminal (a device) on the far end of the link. It reads what the
 * PAD controller writes: frames [source ID (2), message ID, length (2), payload, CRC16 (2, low
 * byte first)], payloads XOR-ed with {message ID, lenHi, lenLo} for 0x11, 0x08, 0x15, 0x73, 0x8E
 * and 0xF3/0x16, and ESC/POS printer commands (status 10 04 n, init, alignment, text, cut).
 * It answers: 0x11 display/key-in with what its user keys in (keypad queue), 0x12 heartbeat,
 * 0x08 and 0x15 prints (onto its paper), 0x73 billing CSV with 0xF3 (approved; through an online
 * session with the host first when one is set), and runs its own requests: 0x16 print dump,
 * 0x17 POS test print, 0x0C/0x0E/0x0D online session.
 */
public class PadTerminal extends Thread {
    static final byte[] SOURCE_ID = {0x00, 0x01};
    private final InputStream in;
    private final OutputStream out;
    public final LinkedBlockingQueue<String> keypad = new LinkedBlockingQueue<>();
    public final StringBuffer paper = new StringBuffer();
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final LinkedBlockingQueue<String> hostReplies = new LinkedBlockingQueue<>();
    public volatile boolean badCrc;
    public volatile String hostIp;
    public volatile int hostPort;
    private volatile boolean stopped;
    private String pendingCsv, sessionData;

    public PadTerminal(InputStream in, OutputStream out) {
        super("PadTerminal");
        this.in = in;
        this.out = out;
        setDaemon(true);
    }

    public void close() {
        stopped = true;
        interrupt();
    }

    private int rd() throws IOException {
        while (!stopped) {
            try {
                int b = in.read();
                if (b >= 0) return b;
            } catch (IOException e) {
                // the thread that last wrote to the pipe has ended: wait for the next writer
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new IOException("terminal off");
    }

    public byte[] frame(int id, byte[] payload, boolean encrypt) {
        byte[] f = new byte[payload.length + 7];
        System.arraycopy(SOURCE_ID, 0, f, 0, 2);
        f[2] = (byte) id;
        f[3] = (byte) (payload.length >> 8);
        f[4] = (byte) payload.length;
        if (encrypt) new CryptoHandler().XOREncrypt(payload, payload.length, f, 5, new byte[]{f[2], f[3], f[4]}, 3);
        else System.arraycopy(payload, 0, f, 5, payload.length);
        byte[] crc = new byte[2];
        new CCRCCalculator().GetCRC16OfByteStream(f, payload.length + 5, crc);
        f[f.length - 2] = (byte) (crc[0] ^ (badCrc ? 0x5A : 0));
        f[f.length - 1] = crc[1];
        return f;
    }

    public synchronized void send(int id, byte[] payload, boolean encrypt) {
        byte[] f = frame(id, payload, encrypt);
        try {
            out.write(f);
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof String) b.writeBytes(((String) p).getBytes(StandardCharsets.ISO_8859_1));
            else if (p instanceof byte[]) b.writeBytes((byte[]) p);
            else b.write((Integer) p);
        }
        return b.toByteArray();
    }

    /* The terminal asks the PAD controller to open an online session to its host and relays data there. */
    public void startSession(String data) {
        sessionData = data;
        send(0x0C, bytes(0, hostIp.length(), hostIp, hostPort >> 8, hostPort & 0xFF, 4, "user", 4, "pass",
                0, 0, 0, 5, 0, 0, 0, 5, 1), false);
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                int b = rd();
                if (b == 0x0A) continue;
                if (b == 0x10) { // DLE EOT n: printer status, online
                    rd(); rd();
                    out.write(0x12);
                    out.flush();
                } else if (b == 0x1B) {
                    int c = rd();
                    if (c == 0x3D) rd();
                    else if (c == 0x61 && rd() == 1) text();
                } else if (b == 0x1D) { // GS V n: cut
                    rd(); rd();
                    paper.append("[cut]\n");
                } else {
                    frame(b);
                }
            }
        } catch (IOException e) {
            // switched off
        }
    }

    private void text() throws IOException { // centred text up to ESC a 0
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        while (true) {
            t.write(rd());
            byte[] a = t.toByteArray();
            int n = a.length;
            if (n >= 3 && a[n - 3] == 0x1B && a[n - 2] == 0x61 && a[n - 1] == 0) {
                paper.append(new String(a, 0, n - 3, StandardCharsets.ISO_8859_1));
                return;
            }
        }
    }

    private void frame(int first) throws IOException {
        byte[] h = {(byte) first, (byte) rd(), (byte) rd(), (byte) rd(), (byte) rd()};
        int len = ((h[3] & 0xFF) << 8) | (h[4] & 0xFF);
        byte[] f = new byte[len + 7];
        System.arraycopy(h, 0, f, 0, 5);
        for (int i = 5; i < f.length; i++) f[i] = (byte) rd();
        int id = h[2] & 0xFF;
        if (!new CCRCCalculator().CheckCRC16OfByteStream(f, len + 5, new int[]{((f[len + 6] & 0xFF) << 8) | (f[len + 5] & 0xFF)})) {
            received.add(String.format("%02X bad CRC", id));
            return;
        }
        byte[] p = new byte[len];
        if (id == 0x11 || id == 0x08 || id == 0x15 || id == 0x73 || id == 0x8E)
            new CryptoHandler().XORDecrypt(java.util.Arrays.copyOfRange(f, 5, len + 5), len, p, new byte[]{h[2], h[3], h[4]}, 3);
        else System.arraycopy(f, 5, p, 0, len);
        String text = new String(p, StandardCharsets.ISO_8859_1);
        received.add(String.format("%02X %s", id, text));
        handle(id, p, text);
    }

    private void handle(int id, byte[] p, String text) {
        switch (id) {
            case 0x11: { // show a screen and take the user's entry: mode, delay(4), text length, text, ...
                String entry = null;
                try {
                    entry = keypad.poll(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                if (entry != null) send(0x91, bytes(1, entry), true);
                break;
            }
            case 0x12:
                send(0xA2, bytes(1), true);
                break;
            case 0x08:
                paper.append(text);
                send(0x88, bytes(1), true);
                break;
            case 0x15: // packet number, packet count, total length (2), text
                paper.append(text.substring(4));
                send(0x75, bytes(p[0] + 1, p[1] & 0xFF, 1), true);
                break;
            case 0x73: { // billing CSV in TLV (tag 2 bytes, length 2 bytes)
                pendingCsv = text.substring(4);
                if (hostIp != null) startSession(pendingCsv);
                else approve();
                break;
            }
            case 0x8C: // session opened (status 0): send the data
                if (p[0] == 0) send(0x0E, bytes(0x60, 0, 0, 0, 0, sessionData.length() >> 8, sessionData.length() & 0xFF, sessionData), true);
                else approve();
                break;
            case 0x8E: // the host's reply: 7-byte header, data
                hostReplies.add(text.substring(7));
                send(0x0D, new byte[0], true);
                break;
            case 0x8D:
                approve();
                break;
            default:
                break;
        }
    }

    private void approve() {
        if (pendingCsv == null) return;
        String[] f = pendingCsv.split(",", -1);
        String auth = hostReplies.isEmpty() ? "OFFLINE" : hostReplies.peek();
        send(0xF3, bytes(1, f[0] + ",APPROVED," + (f.length > 2 ? f[2] : "") + "," + auth), true);
        pendingCsv = null;
    }
}
