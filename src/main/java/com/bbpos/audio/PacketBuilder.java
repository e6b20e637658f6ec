/*
 * Turns outgoing messages into audio sample data for the device. A full frame is type, command, a
 * two-byte big-endian payload length, the payload, and a checksum from Crc over all of these. A
 * short frame is the byte 241, a marker, a command and the same kind of checksum. Each builder
 * logs the raw bytes as hex, then passes them to resampleForDevice, which takes sample counts and
 * a filter from AudioConfig.
 */
package com.bbpos.audio;

import java.io.ByteArrayOutputStream;

class PacketBuilder {

    /**
     * Both builders call write on this, so it must be assigned before either is used.
     */
    protected static Logger2 logger;

    protected static final byte[] preambleBytes = {-51, -47, -51, 31};
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Doubles the configured samples per bit. At exactly 11025 Hz both values are multiplied by
     * 3.675 and rounded up, so 4 becomes 8 and then 30. A rate within one of 3000 uses filter3000;
     * any other rate uses defaultFilter.
     */
    private static byte[] resampleForDevice(byte[] rawData) {
        int samplesPerBit = AudioConfig.samplesPerBit * 2;
        int sampleStep = AudioConfig.sampleStep;
        if (AudioConfig.sampleRate == 11025.0d) {
            samplesPerBit = (int) Math.ceil(samplesPerBit * 3.675d);
            sampleStep = (int) Math.ceil(sampleStep * 3.675d);
        }
        if (AudioConfig.sampleRate > 2999.0d && AudioConfig.sampleRate < 3001.0d) {
            return AudioResampler.resample(rawData, AudioConfig.sampleRate, false, samplesPerBit, sampleStep, AudioConfig.filter3000);
        }
        return AudioResampler.resample(rawData, AudioConfig.sampleRate, false, samplesPerBit, sampleStep, AudioConfig.defaultFilter);
    }

    protected static byte[] buildFrame(byte frameType, byte command, byte[] data) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(frameType);
        frame.write(command);
        // High byte then low byte: a 300-byte payload gives 1 and 44. A null payload gives two
        // zero bytes and no body, and lengths above 65535 keep only their low 16 bits.
        frame.write(data == null ? 0 : (byte) ((data.length >> 8) & 255));
        frame.write(data == null ? 0 : (byte) (data.length & 255));
        if (data != null) {
            frame.write(data, 0, data.length);
        }
        ByteArrayOutputStream crcInput = new ByteArrayOutputStream();
        crcInput.write(frameType);
        crcInput.write(command);
        crcInput.write(data == null ? 0 : (byte) ((data.length >> 8) & 255));
        crcInput.write(data == null ? 0 : (byte) (data.length & 255));
        if (data != null) {
            crcInput.write(data, 0, data.length);
        }
        // the checksum over header and payload closes the frame
        frame.write(Crc.crc(crcInput.toByteArray()));
        // The logged bytes are the frame before resampling, so the hex log shows frame bytes
        // rather than the audio samples returned.
        ByteArrayOutputStream debug = new ByteArrayOutputStream();
        debug.write(crcInput.toByteArray(), 0, crcInput.size());
        debug.write(Crc.crc(crcInput.toByteArray()));
        Log2.log("out:" + toHex(debug.toByteArray()));
        logger.write("out:" + toHex(debug.toByteArray()));
        return resampleForDevice(frame.toByteArray());
    }

    /**
     * Has no length field or payload, so the checksum covers only the three leading bytes.
     */
    protected static byte[] buildShortFrame(byte marker, byte command) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(241);
        frame.write(marker);
        frame.write(command);
        ByteArrayOutputStream crcMessage = new ByteArrayOutputStream();
        crcMessage.write(241);
        crcMessage.write(marker);
        crcMessage.write(command);
        frame.write(Crc.crc(crcMessage.toByteArray()));
        ByteArrayOutputStream debug = new ByteArrayOutputStream();
        debug.write(crcMessage.toByteArray(), 0, crcMessage.size());
        debug.write(Crc.crc(crcMessage.toByteArray()));
        Log2.log("out:" + toHex(debug.toByteArray()));
        logger.write("out:" + toHex(debug.toByteArray()));
        return resampleForDevice(frame.toByteArray());
    }

    protected static byte[] parseHex(String s) {
        return HexCodec.parseHex(s);
    }

    protected static String toHex(byte[] data) {
        return HexCodec.toHex(data);
    }

    protected static String byteToHex(byte b) {
        return HexCodec.byteToHex(b);
    }

}
