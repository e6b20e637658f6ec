package com.pelnenix.PADController;

/* Bytes received on a terminal link, read back as SerialConnectionService does: in 100 ms steps. */
class LinkBuffer {
    private byte[] readBuffer = new byte[100 * 1010];
    private int readLength = 0;

    synchronized void append(byte[] data, int len) {
        if (readLength + len < readBuffer.length) {
            System.arraycopy(data, 0, readBuffer, readLength, len);
            readLength += len;
        } else {
            readLength = 0;
        }
    }

    synchronized void clear() {
        readLength = 0;
    }

    int read(byte[] buf, int start, int length, long timeoutIn100Ms) {
        for (long wait = 0; readLength < start + length; wait++) {
            if (wait >= timeoutIn100Ms) return 0;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        synchronized (this) {
            if (readLength < start + length) return 0;
            System.arraycopy(readBuffer, start, buf, start, length);
        }
        return length;
    }
}
