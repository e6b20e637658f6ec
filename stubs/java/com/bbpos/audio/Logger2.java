// Stand-in for the BBPOS audio-jack reader SDK (a device): its frame logger (android.util.Log).
package com.bbpos.audio;

class Logger2 {
    void write(String s) { android.util.Log.v("bbpos.audio", s); }
}
