/*
 * Declares the contract for syncing game data as string key-value maps: setup, readiness checks,
 * fetch and read, write and commit, and a saved-games screen.
 */
package com.taltavik.riextensions.cloudstore.implementations;

import java.util.Map;

public interface GameSync {

	public boolean _init();
	
	public boolean isReadyToSync();
	
	public boolean fetchData();
	
	public boolean isReadyToAccessData();
	
	public Map<String, String> getData();
	
	public boolean isReadyToCommitData();
	
	public void putData( Map<String, String> map );
	
	public boolean commitData();
	
	public void showSavedGamesUI(int maxNumDisplay);
}
