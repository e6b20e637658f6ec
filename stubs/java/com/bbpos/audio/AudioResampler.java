// Stand-in for the BBPOS audio-jack reader SDK (a device): turns frame bytes into 8-bit PCM,
// one square half-wave per bit (high for 1, low for 0), smoothed by the filter.
package com.bbpos.audio;

class AudioResampler {
    static byte[] resample(byte[] data, double sampleRate, boolean invert, int samplesPerBit, int sampleStep, double[] filter) {
        int n = samplesPerBit / Math.max(1, sampleStep);
        double[] raw = new double[data.length * 8 * n];
        int k = 0;
        for (byte b : data)
            for (int bit = 7; bit >= 0; bit--)
                for (int s = 0; s < n; s++) raw[k++] = (((b >> bit) & 1) == 1) != invert ? 100 : -100;
        byte[] out = new byte[raw.length];
        for (int i = 0; i < raw.length; i++) {
            double v = 0;
            for (int j = 0; j < filter.length; j++) v += filter[j] * raw[Math.max(0, i - j)];
            out[i] = (byte) Math.round(v);
        }
        return out;
    }
}
