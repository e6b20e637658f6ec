// Stand-in for the BBPOS audio-jack reader SDK (a device): the modem's audio settings.
package com.bbpos.audio;

class AudioConfig {
    static int samplesPerBit = 8;
    static int sampleStep = 1;
    static double sampleRate = 44100.0d;
    static double[] filter3000 = {0.25, 0.5, 0.25};
    static double[] defaultFilter = {1.0};
}
