/*
 * Finds plugin files under filepath(), loads the class named by pluginClassName() from each
 * through its own DexClassLoader, initialises it with this manager as listener, and keeps it in
 * one list. Results reach subclasses only through the onPlugin* hooks. bLoaded links loading and
 * unloading: load starts nothing while a load thread exists or plugins are loaded, and release
 * starts nothing until a load has finished.
 */
package com.obbetia.framework.skysdk.plugins;

import android.content.Context;
import android.os.Looper;

import com.obbetia.framework.skysdk.logger.SkyLogger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class SkyPluginManager implements SkyPlugin.ISkyPlugin {
	
	private static final String TAG = "SkyPluginManager";
	private ArrayList<SkyPlugin> list = new ArrayList<SkyPlugin>();
	protected Context mContext = null;
	
	public SkyPluginManager(Context context){
		this.mContext = context;
	}
	
	private Thread loadThread    = null;
	public final boolean loadSync(){
		return loadProcess();
	}
	
	/**
	 * Returns true even if no thread starts or the loading fails.
	 */
	public final boolean load(){
		if (loadThread == null && bLoaded == false){
			loadThread = new Thread(filepath() + " plugin loading thread"){
				@Override
				public void run() {
					// A plain new thread has no Looper, so one is prepared and run here.
					// Looper.loop() does not return, so loadThread is cleared before it.
					if (Looper.myLooper() == null){
						Looper.prepare();
						loadProcess();
						loadThread = null;
						Looper.loop();
					}else{
						loadProcess();
					}
					loadThread = null;
				}
			};
			loadThread.start();
		}
		return true;
	}

	private boolean loadProcess(){
		getDexDirPath();
		File dexOutputDir = mContext.getDir("dex", 0);
		List<String> pluginsPath = getPlugins();
		SkyLogger.d(TAG, "pluginsPath size:" + pluginsPath.size());
		SkyLogger.d(TAG, "pluginsPath dexOutputDir:" + dexOutputDir.getAbsoluteFile());
		for (String p : pluginsPath) {
			// With the app's class loader as parent, SkyPlugin resolves to one class in host and
			// plugin, so the cast below succeeds.
			DexClassLoader classLoader = new DexClassLoader(p,
					dexOutputDir.getAbsolutePath(), null, mContext.getClassLoader());
			try {
				SkyPlugin plugin = (SkyPlugin) classLoader.loadClass(pluginClassName())
						.newInstance();
				// The plugin joins the list before init, so one whose init throws stays listed;
				// the first failure ends the loop, leaving bLoaded false and onPluginAllLoaded
				// uncalled.
				list.add(plugin);
				plugin.init(mContext, this);
			} catch (Exception e) {
				e.printStackTrace();
				onPluginLoadedException(p, e);
				return false;
			}
		}
		
		bLoaded = true;
		onPluginAllLoaded(list);
		return true;
	}
	
	
	/**
	 * A plain file path yields itself; a directory yields its regular files, joined as filepath()
	 * + name with no separator, so a directory path must end in one, e.g. "/system/plugins/" +
	 * "a.apk".
	 */
	private List<String> getPlugins(){
		ArrayList<String> ret = new ArrayList<String>();
		File pluginDir = new File(filepath());
		String[] strs = null;
		if (pluginDir.isFile()){
			ret.add(filepath());
		}else{
			strs = pluginDir.list();
			if (strs!=null){
				for(String f : strs){
					String pluginFile = filepath() + f;
					SkyLogger.d(TAG, "pluginsPath :" + pluginFile);
					if ((new File(pluginFile)).isFile()) ret.add(pluginFile);
				}
			}
		}
		
		return ret;
	}
	
	private String getDexDirPath() {
		String path = "";
		File pluginDir = new File(filepath());
		if (pluginDir.isDirectory()) {
			path = pluginDir.getAbsolutePath() + "/dex";
		} else {
			path = pluginDir.getParent() + "/dex";
		}
		File dexPath = new File(path);
		if (!dexPath.exists()) {
			dexPath.mkdir();
		}
		return path;
	}
	
	private boolean bLoaded = false;
	private Thread releaseThread = null;
	/**
	 * Releases on a new thread; a plugin whose release throws is reported and skipped, then the
	 * list is cleared. Returns false when nothing was started.
	 */
	public final boolean  release(){
		boolean ret = false;
		if (bLoaded && releaseThread == null){
			releaseThread = new Thread(filepath() + " plugin release thread"){
				public void run() {
					for(SkyPlugin p : list){
						try {
							p.release();
						} catch (SkyPluginException e) {
							onPluginReleasedException(p, e);
							e.printStackTrace();
						}
					}
					
					list.clear();
					bLoaded = false;
					releaseThread = null;
					onPluginAllReleased();
				};
			};
			releaseThread.start();
			ret = true;
		}
		
		
		return ret;
	}
	
	public abstract boolean ready();
	
	protected abstract void onPluginLoadedException(String filepath,Exception e);
	protected abstract void onPluginReleasedException(SkyPlugin p,SkyPluginException e);
	protected abstract void onPluginAllLoaded(List<SkyPlugin> list);
	protected abstract void onPluginAllReleased();
	protected abstract String filepath();
	protected abstract String pluginClassName();
}
