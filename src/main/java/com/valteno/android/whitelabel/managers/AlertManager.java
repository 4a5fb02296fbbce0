/*
 * A lazily created singleton that keeps lists of alert ids by state, along with the user's saved
 * alert list, and extends Observable. The synchronized getInstance creates it and runs initAlerts
 * exactly once. initAlerts loads "userAlertListArray" from Prefs and falls back to an empty
 * JsonArray. containsAlert looks only in activeAlerts, which starts out empty.
 */
package com.valteno.android.whitelabel.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import com.google.gson.JsonArray;
import unnamed.Prefs;

public class AlertManager extends Observable {

	private static AlertManager instance = null;
	
	private ArrayList<String> activeAlerts;
	private ArrayList<String> pendingAlerts;
	private ArrayList<String> expiredAlerts;
	private ArrayList<String> dismissedAlerts;
	private ArrayList<String> clearedAlerts;

	private HashMap<String,String> alertValues;
	
	private JsonArray alertList;
	
	private AlertManager() {
		// hide constructor
	}
	
	/**
	 * initAlerts runs inside this synchronized method, so no caller sees a half-initialized
	 * instance.
	 */
	public synchronized static AlertManager getInstance() {
		if (instance == null) {
			instance = new AlertManager();
			instance.initAlerts();
		}
		return instance;
	}
	
	private void initAlerts() {
		activeAlerts = new ArrayList<String>();
		dismissedAlerts = new ArrayList<String>();
		clearedAlerts = new ArrayList<String>();
		pendingAlerts = new ArrayList<String>();
		expiredAlerts = new ArrayList<String>();
		
		alertValues = new HashMap<String,String>();
		
		alertList = Prefs.getJsonArray("userAlertListArray");
		
		if(alertList == null) {
			alertList = new JsonArray();
		}
	}
	
	public boolean containsAlert(String alertid) {
		// Only the active list is searched; ids held in the other lists return false.
		return activeAlerts.contains(alertid);
	}

}
