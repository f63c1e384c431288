/*
 * Base type for plugins loaded at run time: init(Context, listener) stores both and then runs the
 * subclass's init(). The plugin later reaches its host through callback(), and setConfig/getConfig
 * pass SkyPluginParam objects both ways.
 */
package com.obbetia.framework.skysdk.plugins;

import android.content.Context;

public abstract class SkyPlugin {
	public interface ISkyPlugin {
		public SkyPluginParam onPluginCallback(SkyPlugin plugin,String cmd,SkyPluginParam param);
	}

	private ISkyPlugin pluginListener = null;
	protected Context  mContext       = null;
	
	public SkyPlugin(){
		
	}
	
	public void init(Context context,ISkyPlugin listener) throws SkyPluginException{
		try{
			this.mContext = context;
			this.pluginListener = listener;
			init();
		}catch (SkyPluginException e){
			throw e;
		}
	}
	
	protected abstract void init() throws SkyPluginException;
	public abstract String getName();
	public abstract int getVersion();
	public abstract void release() throws SkyPluginException;
	public abstract SkyPluginParam setConfig(String cmd,SkyPluginParam param)  throws SkyPluginException;
	public abstract SkyPluginParam getConfig(String cmd,SkyPluginParam param)  throws SkyPluginException;
	
	/**
	 * Only valid after init has stored a listener; before that pluginListener is null.
	 */
	protected final SkyPluginParam callback(String cmd,SkyPluginParam params){
		return pluginListener.onPluginCallback(this, cmd, params);
	}
}
