// Stand-in for the BBPOS audio-jack reader SDK (a device): the receiver's signal modes.
package com.bbpos.audio;

class AudioReceiver {
    enum SignalMode { SILENCE, LENGTH }
}
