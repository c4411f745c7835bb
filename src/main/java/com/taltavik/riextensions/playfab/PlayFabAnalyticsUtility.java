package com.taltavik.riextensions.playfab;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayFabAnalyticsUtility {
	
	private static DictionaryKeyValue cache;
	private static long cacheTimer;
	private static ExecutorService executor;
	
	private static ArrayList<String> includedEvents = new ArrayList<>(); //name of events that should be analysed, otherwise skipped
	private static  ArrayList<String> excludedEvents = new ArrayList<>(); //name of events that should not be analysed 
	
	/** init */
	public static void init() {
		
		initializeEventLists();
		
		try {
			// shutdownNow discards writes still queued from a previous init.
			shutDownExecutorService();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		synchronized (PlayFabAnalyticsUtility.class) {
			cache = new DictionaryKeyValue();
			cacheTimer = System.currentTimeMillis();
		}
		executor = Executors.newSingleThreadExecutor();
		
	}
	
	/** Deallocate */
	private static void shutDownExecutorService() {
		if(executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
	
	/** Public WriteEvent 
	 * @param eventName
	 * @param params */
	public static void logEvent( final String eventName, final Map<String,String> params) {
		
		try {
			if(!PlayFabManager.isEnabled()) {
				return;
			}
			
			if(!PlayFabManager.isLoggedIn()) {
				
				// Events are buffered only within 60 seconds of init while logged out. Once that
				// window passes, the timer is set to 0 and the cache to null, so every later
				// logged-out event is dropped. A timer of 0 means the cache is gone, so the else
				// branch never sees a null cache.
				synchronized (PlayFabAnalyticsUtility.class) {
					if(cacheTimer == 0 || (System.currentTimeMillis() - cacheTimer) >= (60 * 1000)) {
						cacheTimer = 0;
						cache	   = null;     //Clear the cache if time passed (60 seconds) or the cache was already cleared
					}else {
						// The cache is keyed by event name, so an event repeated before login keeps
						// only its latest params.
						cache.put(eventName, params);
					}
				}
				return;
			}
			
			// The executor has a single thread, so writes run in submission order and any cached
			// events go out before the current one.
			executor.execute(new Runnable() {
				
				@Override
				public void run() {

					logCachedEvents();
					WritePlayFabEvent(eventName, params);
				}
			});

		} catch (Exception e) {}
	}
	
	/** Logs all events that are stored in the cache to analytics.
	 * This method is executed once the user is logged in, before a new event is logged. */
	private static void logCachedEvents() {

		DictionaryKeyValue pending;
		synchronized (PlayFabAnalyticsUtility.class) {
			// The cache is nulled after the first flush, so every later call returns here.
			if(cache == null || cache.size() == 0)
				return;
			pending = cache;
			cache = null;
		}
		
		try {

			for (Object eventName : pending.getAllKeys()) {
				Object eventParam  = pending.get(eventName.toString());
				WritePlayFabEvent(eventName.toString(), (Map<String, String>) eventParam);
			}
			
		} catch (Exception e) {}
	}
	
	/** Private 
	 * @param eventName
	 * @param params */
	private static void WritePlayFabEvent(String eventName,Map<String,String> params) {
		
		// Filtering happens at send time, so cached events are checked against the lists as they
		// stand when flushed.
		if(shouldDiscardEvent(eventName))
			return;

		//Params in WriteClientPlayerEventRequest class is of Object Type.
		//To convert Map<String, String> to Map<String, Object> just use new HashMap<String, Object>(Map)
		Map<String, Object> analytcPramas = new HashMap<>(params);

		PlayFabClientModels.WriteClientPlayerEventRequest request = new PlayFabClientModels.WriteClientPlayerEventRequest();
		request.EventName = eventName;
		request.Body = analytcPramas;
		
		PlayFabClientAPI.WritePlayerEventAsync(request).run();
	}

	/** included events*/
	public static void addEventsToIncludedList(String includedEvent) {

		// deallocateLists may have nulled the lists, so they are recreated before use.
		initializeEventLists();
		if(!includedEvents.contains(includedEvent))
			includedEvents.add(includedEvent); ;
	}

	/** excluded events*/
	public static void addEventsToExcludedList(String excludedEvent) {

		initializeEventLists();
		if(!excludedEvents.contains(excludedEvent))
			excludedEvents.add(excludedEvent);
	}

	/** included events*/
	public static void removeEventsFromIncludedList(String includedEvent) {

		initializeEventLists();
		includedEvents.remove(includedEvent);
	}

	/** excluded events*/
	public static void removeEventsFromExcludedList(String excludedEvent) {
		initializeEventLists();
		excludedEvents.remove(excludedEvent);
	}

	/** included events*/
	public static void flushIncludedList() {

		if(includedEvents != null)
			includedEvents.clear();
	}

	/** excluded events*/
	public static void flushExcludedList() {
		
		if(excludedEvents != null)
			excludedEvents.clear();
	}

	/** included events, excluded events */
	public static void deallocateLists() {

		flushIncludedList();
		flushExcludedList();
		includedEvents = null;
		excludedEvents = null;
	}

	private static void initializeEventLists() {

		if(includedEvents == null)
			includedEvents = new ArrayList<>();
		if(excludedEvents == null) {
			excludedEvents = new ArrayList<>();
		}
	}

	private static boolean shouldDiscardEvent(String eventName) {
		
		// An empty or null include list lets every name pass. Exclusion applies even to names on
		// the include list.
		boolean isFilteredOut_InclusionFilter = includedEvents != null && !includedEvents.isEmpty() && !(includedEvents.contains(eventName));
		boolean isFilteredOut_ExclusionFilter = excludedEvents != null && excludedEvents.contains(eventName);
		return (isFilteredOut_InclusionFilter || isFilteredOut_ExclusionFilter);
	}	
}
