/*
 * Verbose logging that indents nested calls, with vBegin adding a level and vEnd removing one.
 */
package com.vallelio.immersivemode;

public class Log {
    /**
     * A false constant turns every method into a no-op, so the calls log nothing.
     */
    private static final boolean enabled = false;

    private static int logDepth = 0;

    public static void vBegin(String tag, Object object){
        if(enabled){
            logDepth += 1;
            v(tag, object);
        }
    }

    public static void v(String tag, Object object){
        if(enabled){
            String logStart = "";
            for (int i = 0; i < logDepth; i++) logStart += "    ";

            android.util.Log.v(tag, logStart + object);
        }
    }

    public static void vEnd(String tag, Object object){
        if(enabled){
            v(tag, object);
            logDepth -= 1;
        }
    }
}
