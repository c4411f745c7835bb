/*
 * Runs named cloud functions one after another on a single background thread and keeps each
 * function's parsed JSON reply for lookup by function name. init must run first: it resets the
 * reply store and the readiness flag, stops any earlier executor and creates a fresh one.
 * executeCloudScript queues one task that parses the given JSON, calls each name in its
 * "functionNames" array in order, then raises isReady. getDynamicJson and hasConfig read the
 * stored replies.
 */
package com.taltavik.riextensions.playfab.Automation;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayFabCloudScript {

	/**
	 * Volatile because the worker thread sets it and other threads poll it through isReady().
	 */
	private static volatile boolean isReady;
	
	private static ExecutorService executor;
	private static DictionaryKeyValue jsonResponse;

	public static void init() {

		jsonResponse = new DictionaryKeyValue();
		isReady = false;

		try {
			shutDownExecutorService();
		} catch (Exception e) {
			e.printStackTrace();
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

	/** Executes the cloud script functions listed in the json string
	 * @param jsonString */
	public static void executeCloudScript(final String jsonString) {

		try {
			executor.execute(new Runnable() {
				
				@Override
				public void run() {

					try {
						JSONObject obj =  new JSONObject(jsonString);

						if(obj.has("functionNames")) {

							JSONArray functionNames = obj.getJSONArray("functionNames");
							for(int i = 0; i < functionNames.length(); i++) {
								executeFunction(functionNames.getString(i));
							}
						}
						
						// Reached only if the string parsed as JSON, including when
						// "functionNames" is absent. It is also reached when single functions
						// failed, since executeFunction swallows its own exceptions.
						isReady = true;
					}catch (Exception e) {}
				}
			});
		}catch (Exception e) {}
	}

	/** Private
	 * @param functionName */
	private static void executeFunction(String functionName) {
		try {
			PlayFabClientModels.ExecuteCloudScriptRequest request = new PlayFabClientModels.ExecuteCloudScriptRequest();
			request.FunctionName = functionName;
			request.GeneratePlayStreamEvent = true;
			PlayFabErrors.PlayFabResult<PlayFabClientModels.ExecuteCloudScriptResult> result = PlayFabClientAPI.ExecuteCloudScript(request);
			// A reply is stored only when FunctionResult is a Map with a "messageValue" string
			// that is itself JSON. Any other shape throws inside the try and leaves no entry for
			// that name.
			Map responseMap = (Map)result.Result.FunctionResult;

			if(responseMap != null && responseMap.get("messageValue") != null)
				jsonResponse.put(functionName,new JSONObject((String)responseMap.get("messageValue")));
			
		}catch (Exception e) { }
	}
	
	/** Dynamic Json response
	 * @param key
	 * @return */
	public static JSONObject getDynamicJson(String key) {
		
		try {
			// Returns null for an unknown key, and also for any exception such as a stored value
			// that is not a JSONObject.
			return jsonResponse.containsKey(key) ? (JSONObject) jsonResponse.get(key, null):null;
		}catch (Exception e) {}
		return null;
	}
	
	public static boolean  hasConfig(String key) {
		return jsonResponse != null && jsonResponse.containsKey(key);
	}
	
	public static boolean isReady() {
		return isReady;
	}

	/** Global log message
	 * @param message */
	private static void print(String message) {
		Debug.print("<<PlayFab - PlayFabCloudScript>> "+message);
	}
}
