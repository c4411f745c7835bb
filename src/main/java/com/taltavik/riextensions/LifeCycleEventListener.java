/*
 * Callbacks for host lifecycle events, the back key, focus changes and activity results, with
 * untyped Object arguments.
 */
package com.taltavik.riextensions;

public interface LifeCycleEventListener {
	void onStart();
		
	void onStop();
	
	void onPause(Object obj);
	
	void onResume(Object obj);
	
	void onExit(Object obj);
	 
	void onBackKey(Object obj);
	 
	void onFocusChanged(boolean hasFocus);
	
	void onActivityResult(int requestCode, int resultCode, Object data);
}
