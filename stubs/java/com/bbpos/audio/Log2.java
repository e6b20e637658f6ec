// Stand-in for the BBPOS audio-jack reader SDK (a device): its debug log (android.util.Log).
package com.bbpos.audio;

class Log2 {
    static void log(String s) { android.util.Log.d("bbpos.audio", s); }
}
