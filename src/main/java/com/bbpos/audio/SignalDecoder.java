/*
 * Packs incoming bits into byte frames, most significant bit first, and hands each finished frame
 * to the caller. Bits arrive through onBit and fill the current 2048-byte buffer. When a frame
 * ends the two buffers swap roles, so the finished one stays readable as completedBuffer while the
 * next frame fills the other. In SILENCE mode a frame ends when setState moves from DATA to IDLE.
 * In LENGTH mode tryCompleteFrame reads a header described by the FieldSpec array and ends the
 * frame once the announced length has arrived. Callers check isFrameReady, then call takeFrame.
 */
package com.bbpos.audio;

final class SignalDecoder {

    protected static final byte[] preambleSequence = {-73, 65, -80, 68};
    private DecoderState state = DecoderState.IDLE;
    private AudioReceiver.SignalMode mode;
    private int sampleRate;
    /**
     * Base rate over sample rate, for example 16000 / 44100 ≈ 0.363 or 44100 / 44100 = 1.0.
     */
    private double bitPeriod;
    private double thresholdQuarter;
    private double thresholdFourTenths;
    private double thresholdFortyFiveHundredths;
    private double thresholdFiftyFiveHundredths;
    private double thresholdSixTenths;
    private double thresholdThreeQuarters;
    private double thresholdFiveQuarters;
    private double thresholdSevenQuarters;
    private double thresholdNineQuarters;
    private double thresholdSix;
    /**
     * The two buffers alternate between filling and holding a finished frame; completedBuffer
     * stays null until the first frame ends.
     */
    private byte[] bufferA;
    private byte[] bufferB;
    private byte[] currentBuffer;
    private byte[] completedBuffer;
    private int bytePos;
    /**
     * Copy of the frame's first byte, set while the second byte is being filled and cleared at
     * byte 0, on entering DATA and by takeFrame.
     */
    private byte lastByte;
    private boolean hasLastByte;
    private int frameLength;
    private boolean frameReady;
    private int payloadLength;
    private int headerLength;
    /**
     * Single set bit marking where the next bit goes, moving from 0x80 down to 0x01.
     */
    private byte bitMask;
    private FieldSpec[] fieldSpecs;
    private int baseRate;

    enum DecoderState {
        IDLE,
        PREAMBLE,
        DATA
    }

    /**
     * baseRate is set to 44100 before setSampleRate so the first bitPeriod is not computed from a
     * zero base. A bitRate of exactly 16000 replaces that base; any other value is ignored.
     */
    public SignalDecoder(AudioReceiver.SignalMode mode, int sampleRate, int bitRate, FieldSpec[] fields) {
        this.frameReady = false;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.currentBuffer = this.bufferA;
        this.completedBuffer = null;
        this.bytePos = 0;
        this.frameLength = 0;
        this.payloadLength = 0;
        this.headerLength = 0;
        this.bitMask = (byte) 128;
        this.fieldSpecs = fields;
        setMode(mode);
        this.baseRate = 44100;
        setSampleRate(sampleRate);
        if (bitRate == 16000) {
            setBaseRate(bitRate);
        }
        reset();
    }

    DecoderState getState() {
        return this.state;
    }

    AudioReceiver.SignalMode getMode() {
        return this.mode;
    }

    double getBitPeriod() {
        return this.bitPeriod;
    }

    boolean isFrameReady() {
        return this.frameReady;
    }

    int getSampleRate() {
        return this.sampleRate;
    }

    double getThresholdQuarter() {
        return this.thresholdQuarter;
    }

    double getThresholdFourTenths() {
        return this.thresholdFourTenths;
    }

    double getThresholdSixTenths() {
        return this.thresholdSixTenths;
    }

    double getThresholdThreeQuarters() {
        return this.thresholdThreeQuarters;
    }

    double getThresholdFiveQuarters() {
        return this.thresholdFiveQuarters;
    }

    double getThresholdSevenQuarters() {
        return this.thresholdSevenQuarters;
    }

    double getThresholdNineQuarters() {
        return this.thresholdNineQuarters;
    }

    double getThresholdSix() {
        return this.thresholdSix;
    }

    /**
     * Drops any ready or partly received frame by allocating fresh buffers; mode, rates and
     * thresholds are kept.
     */
    void reset() {
        this.state = DecoderState.IDLE;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.currentBuffer = this.bufferA;
        this.completedBuffer = null;
        this.bytePos = 0;
        this.frameLength = 0;
        this.bitMask = (byte) 128;
        this.frameReady = false;
        this.payloadLength = 0;
        this.headerLength = 0;
        this.lastByte = (byte) 0;
        this.hasLastByte = false;
    }

    /**
     * Writes one bit at the mask position: 0 clears it, 1 sets it, and any other value leaves the
     * bit as it was but still uses up the position.
     */
    void onBit(byte bit) {
        if (bit == 0) {
            byte[] buffer = this.currentBuffer;
            int index = this.bytePos;
            buffer[index] = (byte) (buffer[index] & (~this.bitMask));
        } else if (bit == 1) {
            byte[] buffer = this.currentBuffer;
            int index = this.bytePos;
            buffer[index] = (byte) (buffer[index] | this.bitMask);
        }
        // shift the mask right within the byte, without sign extension
        this.bitMask = (byte) ((this.bitMask >> 1) & 0x7f);
        if (this.bytePos < 2) {
            if (this.bytePos == 0) {
                this.lastByte = (byte) 0;
                this.hasLastByte = false;
            } else if (this.bytePos == 1) {
                this.lastByte = this.currentBuffer[0];
                this.hasLastByte = true;
            }
        }
        // 0x80 as a byte is -128; -128 >> 1 is -64, and masking gives 0x40, and so on down to 0x01
        // and then 0. So after the eighth bit the mask restarts at 0x80 for the next byte.
        if (this.bitMask == 0) {
            this.bitMask = Byte.MIN_VALUE;
            // Position stops at the last index, so bytes beyond 2048 keep overwriting that final
            // byte.
            if (this.bytePos < 2047) {
                this.bytePos++;
            }
            // The condition comes down to LENGTH mode with field specs present, so the length
            // check runs once per completed byte.
            if (this.mode != AudioReceiver.SignalMode.SILENCE && this.mode == AudioReceiver.SignalMode.LENGTH && this.fieldSpecs != null) {
                tryCompleteFrame();
            }
        }
    }

    /**
     * Acts only on a real change of state; entering IDLE or PREAMBLE restarts writing at byte 0,
     * mask 0x80.
     */
    void setState(DecoderState newState) {
        DecoderState previousState = this.state;
        if (newState != previousState) {
            this.state = newState;
            if (this.state == DecoderState.IDLE) {
                if (this.mode == AudioReceiver.SignalMode.SILENCE) {
                    // If a frame is still unread it is kept, and the bytes gathered since are
                    // discarded by the reset below.
                    if (previousState == DecoderState.DATA && !this.frameReady) {
                        // hand the filled buffer over and continue in the other one
                        if (this.currentBuffer == this.bufferA) {
                            this.currentBuffer = this.bufferB;
                            this.completedBuffer = this.bufferA;
                        } else {
                            this.currentBuffer = this.bufferA;
                            this.completedBuffer = this.bufferB;
                        }
                        this.frameReady = true;
                        // Frame length is the count of complete bytes; a trailing partial byte is
                        // not included.
                        this.frameLength = this.bytePos;
                        this.bytePos = 0;
                        this.bitMask = Byte.MIN_VALUE;
                    }
                } else if (this.mode == AudioReceiver.SignalMode.LENGTH) {
                }
                this.bytePos = 0;
                this.bitMask = Byte.MIN_VALUE;
            } else if (this.state == DecoderState.PREAMBLE) {
                // Entering PREAMBLE drops any frame not yet taken by clearing frameReady.
                this.frameReady = false;
                this.payloadLength = 0;
                this.headerLength = 0;
                this.bytePos = 0;
                this.bitMask = Byte.MIN_VALUE;
            } else if (this.state == DecoderState.DATA) {
                this.lastByte = (byte) 0;
                this.hasLastByte = false;
            }
        }
        DecoderState currentState = this.state;
        if (previousState != currentState) {
            if ((previousState != DecoderState.IDLE || currentState != DecoderState.PREAMBLE) && ((previousState != DecoderState.PREAMBLE || currentState != DecoderState.DATA) && ((previousState != DecoderState.DATA || currentState != DecoderState.IDLE) && previousState == DecoderState.PREAMBLE))) {
                DecoderState decoderState = DecoderState.IDLE;
            }
        }
    }

    /**
     * Call only while isFrameReady is true, since completedBuffer is null before the first frame.
     * Returns a new array, so the frame survives the buffer being reused after the next swap.
     */
    byte[] takeFrame() {
        byte[] result = new byte[this.frameLength];
        System.arraycopy(this.completedBuffer, 0, result, 0, this.frameLength);
        this.frameReady = false;
        this.hasLastByte = false;
        this.lastByte = (byte) 0;
        return result;
    }

    void setMode(AudioReceiver.SignalMode mode) {
        this.mode = mode;
    }

    /**
     * A rate of 0 gives an infinite bitPeriod through double division, not an exception.
     */
    void setSampleRate(int rate) {
        this.sampleRate = rate;
        this.bitPeriod = ((double) this.baseRate) / ((double) rate);
        computeThresholds();
    }

    void setBaseRate(int baseRate) {
        this.baseRate = baseRate;
        this.bitPeriod = ((double) baseRate) / ((double) this.sampleRate);
        computeThresholds();
    }

    /**
     * bytePos here counts complete bytes. After byte 1, the first byte is looked up by id to get
     * the header size, and an unknown id drops back to IDLE. After byte 4 the payload length is
     * read. The frame ends once header plus payload bytes have arrived; for example, header 4 and
     * payload 16 end after byte 20.
     */
    private boolean tryCompleteFrame() {
        int commandByte = this.currentBuffer[0] & 255;
        if (this.bytePos == 1) {
            boolean found = false;
            for (FieldSpec spec : this.fieldSpecs) {
                if (commandByte == spec.id) {
                    this.headerLength = spec.headerSize;
                    found = true;
                    break;
                }
            }
            if (!found) {
                setState(DecoderState.IDLE);
            }
            return false;
        } else if (this.bytePos == 4) {
            for (FieldSpec spec2 : this.fieldSpecs) {
                if (commandByte == spec2.id) {
                    this.payloadLength = 0;
                    // payload length is stored little-endian
                    for (int n = 0; n < spec2.size; n++) {
                        // With size 2 and bytes 0x10, 0x00 at the offset, the length is 16. Four
                        // bytes with the top bit set give a negative value, which the check below
                        // rejects.
                        this.payloadLength |= (this.currentBuffer[spec2.offset + n] & 255) << (n * 8);
                    }
                    // Rejects lengths that could not fit in the 2048-byte buffer after the header.
                    if (this.payloadLength < 0 || this.headerLength < 0 || this.payloadLength > this.currentBuffer.length - this.headerLength) {
                        setState(DecoderState.IDLE);
                    }
                    return false;
                }
            }
            return false;
        } else if (this.bytePos > 4 && this.bytePos >= this.headerLength + this.payloadLength) {
            // In LENGTH mode this only resets the position. The swap below then publishes the
            // frame, unless one is still waiting, in which case the new bytes are dropped.
            setState(DecoderState.IDLE);
            if (!this.frameReady) {
                if (this.currentBuffer == this.bufferA) {
                    this.currentBuffer = this.bufferB;
                    this.completedBuffer = this.bufferA;
                } else {
                    this.currentBuffer = this.bufferA;
                    this.completedBuffer = this.bufferB;
                }
                this.frameReady = true;
                this.bytePos = 0;
                this.bitMask = Byte.MIN_VALUE;
                // Length comes from the header rather than from bytePos, which is already 0 here.
                this.frameLength = this.headerLength + this.payloadLength;
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Each threshold is a fixed multiple of bitPeriod; with bitPeriod 1.0 they run from 0.25 to
     * 6.0.
     */
    private void computeThresholds() {
        this.thresholdQuarter = getBitPeriod() * 0.25d;
        this.thresholdFourTenths = getBitPeriod() * 0.4d;
        this.thresholdFortyFiveHundredths = getBitPeriod() * 0.45d;
        this.thresholdFiftyFiveHundredths = getBitPeriod() * 0.55d;
        this.thresholdSixTenths = getBitPeriod() * 0.6d;
        this.thresholdThreeQuarters = getBitPeriod() * 0.75d;
        this.thresholdFiveQuarters = getBitPeriod() * 1.25d;
        this.thresholdSevenQuarters = getBitPeriod() * 1.75d;
        this.thresholdNineQuarters = getBitPeriod() * 2.25d;
        this.thresholdSix = getBitPeriod() * 6.0d;
    }

}
