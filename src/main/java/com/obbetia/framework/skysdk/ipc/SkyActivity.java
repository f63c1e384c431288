/*
 * Base activity that registers itself with SkyContext as the command connector listener and keeps
 * a TCLogCrashHandler active until onDestroy; subclasses supply onCmdConnectorInit.
 */
package com.obbetia.framework.skysdk.ipc;

import android.app.Activity;
import android.os.Bundle;

import com.obbetia.framework.skysdk.crashhandler.TCLogCrashHandler;

/**
 * 
 * SkyActivity
 * 
 * 使用SkyActivity的好处是在发生运行异常时可以记录错误日志
 *
 */
public abstract class SkyActivity extends Activity implements SkyCmdProcessInstance.SkyCmdProcessInstanceListener{	
	private TCLogCrashHandler logCrashHandler;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SkyContext.setCmdConnectorListener(this);
		if(logCrashHandler == null)
			logCrashHandler = new TCLogCrashHandler();
		logCrashHandler.active(this);
	}
	
    @Override
    public String getCmdClassName() {
		return this.getClass().getName();
	}
    
    @Override
    protected void onDestroy() {
    	// Deactivates before super.onDestroy to restore the earlier default handler; nulling it
    	// lets a later onCreate build a new one.
    	if(logCrashHandler != null)
    	{
    		logCrashHandler.deactive();
    		logCrashHandler = null;
    	}
    	super.onDestroy();
    }
    
    public abstract void onCmdConnectorInit();
}
