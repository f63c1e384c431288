/*
 * Records uncaught exceptions as crash logs. active installs this object as the process-wide
 * default uncaught-exception handler and keeps the previous one, and deactive restores it. On a
 * crash, the stack trace is turned into text, addresses are masked, and the result goes to
 * SkyServerLogger before the exception is passed on to the saved handler. Both isActived and
 * mContext decide whether anything is recorded or forwarded.
 */
package com.obbetia.framework.skysdk.crashhandler;

import android.content.Context;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.logger.SkyServerLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * 崩溃log捕获器
 */
public class TCLogCrashHandler implements Thread.UncaughtExceptionHandler
{
	private Context mContext = null;
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private final String TAG = "TCLogCrash";
    /**
     * Stops a second install: after active it stays true even when no context was given.
     */
    private boolean isActived = false;
    
    public TCLogCrashHandler()
    {
        SkyLogger.i(TAG, "new LogCrashHandler");
    }
    
    public void active(Context ctx)
    {
        if (!isActived){
            isActived = true;
            
            // With a null context the flag is still set but nothing is installed, so later active
            // calls are ignored until deactive.
            if (ctx != null)
            {
            	mContext = ctx;
	            // Kept so crashes still reach the earlier handler and deactive can put it back.
	            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	            Thread.setDefaultUncaughtExceptionHandler(this);
            }
        }
    }
        
    public void deactive()
    {        
        if (isActived){
            isActived = false;
            // Restores only when active really installed this handler, which is exactly the case
            // where mContext was set.
            if (mContext != null)
            	Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            mContext = null;
        }
    }
    
    public String getName()
    {
    	return mContext == null?"NULL":mContext.getClass().getName();
    }
    
    public void uncaughtException(Thread thread, Throwable ex)
    {
        SkyLogger.i(TAG, "accurs uncaughtException");
        // While inactive the exception is neither logged nor forwarded to the saved handler.
        if (isActived)
        {
            handleException(thread, ex);
            // Logging comes first so the report is sent before the previous handler runs, since
            // that handler may end the process.
            if (defaultHandler != null)
            {
                defaultHandler.uncaughtException(thread, ex);
            }            
        }
        else
            SkyLogger.i(TAG, "isActived is false.");
    }
    
    private boolean handleException(Thread thread, Throwable ex)
    {
        if (thread == null || ex == null)
        {
            SkyLogger.i(TAG, "handleException but. thread == null || ex == null, retutn false");
            return false;
        }
        submitCrashLog(ex);
        return true;
    }
    
    
    private void submitCrashLog(Throwable ex)
    {
        if (mContext == null)
        {
            SkyLogger.i(TAG, "an error accurs: TCLogCrashHandler not activate!");
            return;
        }
        try
        {
            StringBuffer sb = new StringBuffer();
            Writer writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            ex.printStackTrace(pw);
            sb.append(writer.toString());
            
            // Masks an at-sign plus the non-space run after it and one trailing whitespace or
            // bracket-like character, so "Foo@1a2b " becomes "Foo@Address@", keeping reports free
            // of per-run addresses.
            String crashmsg = sb.toString().replaceAll("@[^\\s]+[\\s||\\)||\\]||\\}\\>]", "@Address@");
            
            Map<String, String> logmessage = new HashMap<String, String>();
            logmessage.put("crashmsg", crashmsg);
            
            // The trace is sent as an Error-type log tagged "crash" under the key crashmsg.
            SkyServerLogger.submitCrashLog(mContext, null, SkyServerLogger.LOGTYPE.Error, "crash", 0, logmessage, false);
        }
        catch (Exception e)
        {
            SkyLogger.i(TAG, "an error accurs when save SkyLogger : " + e.toString());
            e.printStackTrace();
        }
    }
}
