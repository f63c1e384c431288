/*
 * Static logging helpers that write to Android's Log under the shared "STV_SDK" tag, with the
 * caller's tag put in front of the message. Errors also go to a second trace channel under the tag
 * "zz". The debug flags are compile-time false constants.
 */
package com.lordalia.paylib.utils;

import android.util.Log;

public class LOG {
    public static final boolean DEBUG = false;
    public static final boolean DEBUG2 = false;
    public static final boolean DEBUG3 = false;
    public static final boolean DEBUG4 = false;
    public static final boolean DEBUG_NETWORK = false;
    public static final boolean DEBUG_MD = false;
    public static final boolean DEBUG_CACHE = false;

    public static void CC(String msg) {
        Log.i("CC", msg);
    }

    /**
     * Unlike i, w and e, the TAG argument is dropped here and only msg is logged.
     */
    public static void v(String TAG, String msg) {
        Log.v("STV_SDK", msg);
    }

    public static void i(String TAG, String msg) {
        Log.i("STV_SDK", TAG + ":" + msg);
    }

    public static void w(String TAG, String msg) {
        Log.w("STV_SDK", TAG + ":" + msg);
    }

    public static void e(String TAG, String msg) {
        Log.e("STV_SDK", TAG + ":" + msg);
        // Passing level "e" makes zz log the same message again under the "zz" tag.
        zz(TAG, msg, "e");
    }

    // Debug trace, disabled.
    public static void zz(String TAG,String msg){
    }

    /**
     * Only level "e" (any case) produces output; other levels are ignored, and a null level throws
     * NullPointerException.
     */
    public static void zz(String TAG, String msg, String level) {
        if (level.equalsIgnoreCase("e")) {
            Log.e("zz", TAG + "|||" + msg);
        }

    }

}
