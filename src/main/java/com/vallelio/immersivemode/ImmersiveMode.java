/*
 * Unity activity that also holds a static registry of ActivityListener objects, at most one per
 * activity. add() makes an activity immersive and wraps it in a listener; remove() and clear()
 * close listeners and drop them. onCreate registers this activity and onDestroy clears the whole
 * registry. The static lowProfile flag is read by every listener's apply.
 */
package com.vallelio.immersivemode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyCharacterMap;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;

/**
 * Unity activity that keeps registered activities in immersive mode.
 */

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ImmersiveMode extends UnityPlayerNativeActivity
{
	private static final String TAG = "ImmersiveMode";

	// region Properties
	private static ArrayList<ActivityListener> listeners;

	/**
	 * Read on each reapply; changing it has no effect until a listener's next apply (resume, focus
	 * or visibility change).
	 */
	private static boolean lowProfile;

	static {
		Log.vBegin(TAG, "static");

		listeners = new ArrayList<>();
		lowProfile = true;

		Log.vEnd(TAG, "void");
	}

	public static boolean isLowProfile(){
		return lowProfile;
	}
	public static void setLowProfile(boolean lowProfile){
		ImmersiveMode.lowProfile = lowProfile;
	}
	// endregion

	public static boolean add(Activity activity){
		Log.vBegin(TAG, "add(" + activity + ")");

		boolean added = false;

		// Below ICE_CREAM_SANDWICH nothing is registered and false is returned; a repeat add of
		// the same activity also returns false.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			if(activity!=null && listeners!=null && !contains(activity)){
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
					activity.setImmersive(true);
				}

				added = listeners.add(new ActivityListener(activity));
			}
		}

		Log.vEnd(TAG, added);
		return added;
	}

	public static boolean addCurrentActivity(){
		Log.vBegin(TAG, "addCurrentActivity()");

		boolean added = add(UnityPlayer.currentActivity);

		Log.vEnd(TAG, added);
		return added;
	}

	public static boolean clear(){
		Log.vBegin(TAG, "clear()");

		boolean cleared = false;

		if(listeners!=null && listeners.size()>0){
			// Each close posts its restore step, so the flags return to their base state later on
			// the UI thread.
			for(ActivityListener listener : listeners) listener.close();
			listeners.clear();
			cleared = true;
		}

		Log.vEnd(TAG, cleared);
		return cleared;
	}

	public static boolean contains(Activity activity){
		Log.vBegin(TAG, "contains(" + activity + ")");

		boolean contains = activity!=null && findListener(activity)!=null;

		Log.vEnd(TAG, contains);
		return contains;
	}

	public static boolean containsCurrentActivity(){
		Log.vBegin(TAG, "containsCurrentActivity()");

		boolean contains = contains(UnityPlayer.currentActivity);

		Log.vEnd(TAG, contains);
		return contains;
	}

	public static boolean deviceHasKey(int keyCode) {
		return KeyCharacterMap.deviceHasKey(keyCode);
	}

	private static ActivityListener findListener(Activity activity){
		Log.vBegin(TAG, "findListener(" + activity + ")");

		ActivityListener found = null;

		if(listeners!=null && activity!=null){
			for(ActivityListener listener : listeners){
				// Equality match over the whole list; add() refuses duplicates, so at most one
				// listener matches.
				if(activity.equals(listener.getActivity())) found = listener;
			}
		}

		Log.vEnd(TAG, found);
		return found;
	}

	public static boolean remove(Activity activity){
		Log.vBegin(TAG, "remove(" + activity + ")");

		boolean removed = false;

		ActivityListener listener = findListener(activity);
		if(listener!=null){
			listener.close();
			listeners.remove(listener);
			removed = true;
		}

		Log.vEnd(TAG, removed);
		return removed;
	}

	public static boolean removeCurrentActivity(){
		Log.vBegin(TAG, "removeCurrentActivity()");

		boolean removed = remove(UnityPlayer.currentActivity);

		Log.vEnd(TAG, removed);
		return removed;
	}

	// region Activity
	@Override
	public void onCreate(Bundle savedInstanceState){
		Log.vBegin(TAG, "onCreate(" + savedInstanceState + ")");

		super.onCreate(savedInstanceState);

		// Registers whatever UnityPlayer.currentActivity refers to once the Unity activity has
		// been created.
		addCurrentActivity();

		Log.vEnd(TAG, "void");
	}

	@Override
	public void onDestroy(){
		Log.vBegin(TAG, "onDestroy()");

		super.onDestroy();

		clear();

		Log.vEnd(TAG, "void");
	}
	// endregion

	static void apply(){
		Log.vBegin(TAG, "apply()");

		// Reapplies immersive flags on every registered activity, for example after a lowProfile
		// change.
		for(ActivityListener listener : listeners) listener.apply();

		Log.vEnd(TAG, "void");
	}
}
