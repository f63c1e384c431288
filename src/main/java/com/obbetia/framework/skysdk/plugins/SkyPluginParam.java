/*
 * Key-value bag for plugin calls whose values all live in one static map shared by every instance.
 * Each instance prefixes its keys with its own random UUID, so instances never see each other's
 * entries, and finalize() removes them.
 */
package com.obbetia.framework.skysdk.plugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SkyPluginParam {
	private String id = UUID.randomUUID().toString();
	// Synchronized, because finalize() removes entries on the finalizer thread.
	private static Map<String,Object> params = Collections.synchronizedMap(new HashMap<String, Object>());
	private ArrayList<String> keys = new ArrayList<String>();
	
	/**
	 * Returns false and keeps the old value when this instance already holds the key.
	 */
	public boolean add(String key,Object val){
		key = createKey(key);
		boolean ret = false;
		if (params.containsKey(key)) {
			ret = false;
		} else {
			params.put(key, val);
			keys.add(key);
			ret = true;
		}
		return ret;
	}
	
	public <T> T get(String key,Class<T> clazz){
		T ret = null;
		key = createKey(key);
		
		Object o = params.get(key);
		if (o == null){
			ret = null;
		}else{
			try{
				// A value of another type yields null rather than an exception.
				if (clazz.isInstance(o)){
					ret = clazz.cast(o);
				}else{
					ret = null;
				}
			}catch (Exception e) {
				ret = null;
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	public Object get(String key){
		return params.get(createKey(key));
	}
	
	private String createKey(String key){
		return  id + key;
	}

	@Override
	protected void finalize() throws Throwable {
		for(String k : keys){
			params.remove(k);
		}
		
		keys.clear();
		keys = null;
		super.finalize();
	}
	
}
