/*
 * Keeps one activity's window in immersive full-screen mode by hooking into it three ways. The
 * constructor registers for application lifecycle callbacks, puts itself in place of the window's
 * callback, and listens for system UI visibility changes. A resume, a focus gain and a visibility
 * change each reapply the flags through apply(). Every Window.Callback method forwards to the
 * saved original callback, so the activity still gets its events. close() unregisters, gives the
 * window its old callback back, and resets the decor view to the layout flags saved at
 * construction.
 */
package com.vallelio.immersivemode;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ActivityListener implements Application.ActivityLifecycleCallbacks, Window.Callback, android.view.View.OnSystemUiVisibilityChangeListener {
    private static final String TAG = "ActivityListener";

    private Activity activity;
    /**
     * ImmersiveMode.findListener matches registered listeners against this activity.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * The window's own callback, captured before replacement. All forwarding goes here, and
     * close() puts it back.
     */
    private Window.Callback callback;

    private View decorView;

    /**
     * Base flags: only the layout-fullscreen, layout-stable, fullscreen and low-profile bits the
     * decor view had at construction (left 0 below JELLY_BEAN). apply() adds to a copy of them,
     * and close() restores them.
     */
    private int visibility;

    private Window window;

    public ActivityListener(Activity activity){
        Log.vBegin(TAG, "ImmersiveListener");

        this.activity = activity;
        if(activity!=null){
            // Lifecycle callbacks arrive for every activity of the application, and
            // onActivityResumed ignores its argument, so a resume of any activity triggers
            // apply().
            activity.getApplication().registerActivityLifecycleCallbacks(this);

            window = activity.getWindow();
            if(window!=null){
                // Saved before the swap so that events can still reach the activity.
                callback = window.getCallback();
                window.setCallback(this);

                decorView = window.getDecorView();
                if(decorView!=null){
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                        visibility = decorView.getSystemUiVisibility() & (
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }

                    final ActivityListener listener = this;
                    // runOnUiThread runs the block at once on the UI thread and otherwise queues
                    // it there. View listeners and flags are set from that thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            decorView.setOnSystemUiVisibilityChangeListener(listener);

                            apply();
                        }
                    });
                }
            }
        }

        Log.vEnd(TAG, "ctor");
    }

    public void close(){
        Log.vBegin(TAG, "close()");

        if(activity!=null){
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);

            if(window!=null){
                window.setCallback(callback);

                if(decorView!=null){
                    // The listener is removed first so that resetting the flags does not call
                    // onSystemUiVisibilityChange and reapply them. The final setSystemUiVisibility
                    // overrides what apply() just set, leaving only the saved base flags.
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            decorView.setOnSystemUiVisibilityChangeListener(null);

                            apply();

                            decorView.setSystemUiVisibility(visibility);
                        }
                    });
                }
            }
        }

        Log.vEnd(TAG, "void");
    }

    /**
     * Adds flags by API level to a copy of the base. Example on KitKat with lowProfile true and
     * base 0: LOW_PROFILE | LAYOUT_STABLE | IMMERSIVE_STICKY | LAYOUT_HIDE_NAVIGATION |
     * HIDE_NAVIGATION.
     */
    public void apply(){
        Log.vBegin(TAG, "apply()");

        if(decorView!=null){
            // The local copy shadows the field so the saved base is never changed.
            int visibility = this.visibility;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                if(ImmersiveMode.isLowProfile()) visibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                    visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
                        visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
            }
            decorView.setSystemUiVisibility(visibility);
        }

        Log.vEnd(TAG, "void");
    }

    // region Application.ActivityLifecycleCallbacks
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState){
    }

    @Override
    public void onActivityStarted(Activity activity){
    }

    @Override
    public void onActivityResumed(Activity activity){
        // Reapplies on every resume, since the system may clear the flags while the activity is
        // away.
        apply();
    }

    @Override
    public void onActivityPaused(Activity activity){
    }

    @Override
    public void onActivityStopped(Activity activity){
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState){
    }

    @Override
    public void onActivityDestroyed(Activity activity){
    }
    // endregion

    // region Window.Callback
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event){
        // Methods that return a boolean report false, meaning not handled, when there is no
        // original callback.
        return callback != null && callback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        return callback != null && callback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event){
        return callback != null && callback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event){
        return callback != null && callback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        return callback != null && callback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event){
        return callback != null && callback.dispatchTrackballEvent(event);
    }

    @Override
    public void onActionModeFinished(ActionMode mode){
        callback.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode){
        callback.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow(){
        callback.onAttachedToWindow();
    }

    @Override
    public void onContentChanged(){
        callback.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu){
        return callback != null && callback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId){
        // Returns null, so there is no custom panel view, when there is no original callback.
        return callback != null ? callback.onCreatePanelView(featureId) : null;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onDetachedFromWindow(){
        if(callback!=null) callback.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
        return callback != null && callback.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu){
        return callback != null && callback.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu){
        callback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu){
        return callback != null && callback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested(){
        return callback != null && callback.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent){
        return callback != null && callback.onSearchRequested(searchEvent);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs){
        callback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        Log.vBegin(TAG, "onWindowFocusChanged(" + hasFocus + ")");

        // Forwarded first, so the activity sees the focus change before any flags are reapplied.
        callback.onWindowFocusChanged(hasFocus);

        // Reapply immersive mode shortly after focus is gained.
        if(hasFocus && decorView!=null){
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped once close() has given the window its own callback back.
                    if(window.getCallback()==ActivityListener.this) apply();
                }
            }, 1000);
        }

        Log.vEnd(TAG, "void");
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback){
        return this.callback != null ? this.callback.onWindowStartingActionMode(callback) : null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type){
        return this.callback != null ? this.callback.onWindowStartingActionMode(callback, type) : null;
    }
    // endregion

    //region OnSystemUiVisibilityChangeListener
    @Override
    public void onSystemUiVisibilityChange(int visibility){
        Log.vBegin(TAG, "onSystemUiVisibilityChange(" + visibility + ")");

        // Any change, such as bars shown by a user swipe, reapplies the flags so the hidden state
        // comes back.
        apply();

        Log.vEnd(TAG, "void");
    }
    //endregion
}
