/*
 * Process-wide wrapper around one private SharedPreferences file that holds remote Ulo entries,
 * each stored under its key as "Ulo:name,ip:port". storeRemoteUlo parses an announcement string
 * and puts or removes an entry, and setIP rewrites the address of an existing one. Single writes
 * commit at once through doEdit and doCommit. Between edit() and commit(), writes share one editor
 * and are saved together.
 */
package com.aldeza.camera.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldeza.camera.utils.Logs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteUloPreferences {
	private static final String SETTINGS_NAME = "com.aldeza.camera.REMOTE_ULO";
	private static RemoteUloPreferences sSharedPrefs;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	private boolean mBulkUpdate = false;


	private RemoteUloPreferences(Context context) {	
		mPref = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	public static RemoteUloPreferences getInstance(Context context) {
		if (sSharedPrefs == null) {
			// Holds the application context so the singleton keeps no shorter-lived Activity
			// alive.
			sSharedPrefs = new RemoteUloPreferences(context.getApplicationContext());
		}
		return sSharedPrefs;
	}

	/**
	 * Throws IllegalArgumentException until getInstance(Context) has created the instance.
	 */
	public static RemoteUloPreferences getInstance() {
		if (sSharedPrefs == null) {
			throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
		} 
		return sSharedPrefs;
	}

	public void put(String key, String val) {
		doEdit();
		mEditor.putString(key, val);
		doCommit();
	}

	public String getString(String key) {
		// Returns null when the key is absent.
		return mPref.getString(key, null);
	}

	public boolean isEmpty() {
		return mPref.getAll().isEmpty();
	}

	public void storeRemoteUlo(String uloNetworkString) {
		// As an example:
		//   uloNetworkString="RemoteUlo:TestUlo,12345,10.70.48.34,200,201"

		// See if we can parse this RemoteUlo       
		// Regex for parsing: RemoteUlo:(.*),(.*),(\d+.\d+.\d+.\d+),(\d+),(\d+)
		String pattern = "RemoteUlo:(.*),(.*),(\\d+.\\d+.\\d+.\\d+),(\\d+),(\\d+)";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(uloNetworkString); 

		if (m.find() && (m.groupCount() >= 5)) { // Match was found!
			String uloName = m.group(1); // Name
			String uloKey = m.group(2);  // key
			String uloIp = m.group(3);   // IP
			String uloTls = m.group(4);  // TLS port

			// Stays -1 when the digits overflow int, e.g. "99999999999", so neither branch below
			// runs and nothing is stored or removed.
			int uloTlsPort = -1;
			try {
				uloTlsPort = Integer.parseInt(uloTls);
			} catch (NumberFormatException e) {
				Logs.showLog("RemoteUlosPreferences", "Parse error for ulo port: " + uloTls);
			}
			
			if (uloTlsPort > 0) {
				String uloRemoteParameters = String.format("Ulo:%s,%s:%s", uloName, uloIp, uloTls);
							
				Logs.showLog("RemoteUlosPreferences","Put: " + uloRemoteParameters);
				put(uloKey, uloRemoteParameters);
			} else if (uloTlsPort == 0) {
				Logs.showLog("RemoteUlosPreferences","Remove: " + uloKey);
				remove(uloKey);
			}
		} else {
			Logs.showLog("RemoteUlosPreferences","Remote Ulo: NO MATCH (groupCount=" + m.groupCount() + ")" );
		}
	}

	public void setIP(String uloKey, String newIp) {
		String previousSettings = getString(uloKey);
		
		if (previousSettings == null) {
			Logs.showLog("RemoteUlosPreferences", "setIP - no settings for Ulo with key " + uloKey);
		} else {
			String pattern = "Ulo:(.*),(\\d+.\\d+.\\d+.\\d+):(\\d+)";
			Pattern r = Pattern.compile(pattern);
			Matcher m = r.matcher(previousSettings); // Previous settings
	
			if (m.find() && (m.groupCount() >= 3)) { // Match was found! 
				String uloName = m.group(1); // Name
				String uloTls = m.group(3);  // TLS port
	
				String uloRemoteParameters = String.format("Ulo:%s,%s:%s", uloName, newIp, uloTls);
				Logs.showLog("RemoteUlosPreferences", "setIP - put: " + uloRemoteParameters);
				put(uloKey, uloRemoteParameters);
			} else {
				Logs.showLog("RemoteUlosPreferences", "setIP - NO MATCH (groupCount=" + m.groupCount() + ")" );
			}
		}
	}


	/**
	 * @return All the Ulo strings as a list
	 */
	public List<String> getValuesAsStringList() {
		// Every stored value is cast to String; list order is whatever getAll's map yields.
		Collection<?> coll = mPref.getAll().values();
		List<String> list = new ArrayList<String>(coll.size());

		for(Iterator<?> iter=coll.iterator(); iter.hasNext(); )
			list.add((String)iter.next());

		return list;
	}

	public void remove(String... keys) {
		doEdit();
		for(String key : keys) {
			mEditor.remove(key);
		}
		doCommit();
	}

	public void clear() {
		doEdit();
		mEditor.clear();
		doCommit();
	}

	/**
	 * Starts a batch: until commit(), put, remove and clear only stage changes on this shared
	 * editor.
	 */
	public void edit() {
		mBulkUpdate = true;
		mEditor = mPref.edit();
	}

	/**
	 * Must follow edit(), because outside a batch mEditor is null once the last single write has
	 * committed.
	 */
	public void commit() {
		mBulkUpdate = false;
		mEditor.commit();
		mEditor = null;
	}

	private void doEdit() {
		// During a batch, the editor from edit() is reused rather than replaced.
		if (!mBulkUpdate && mEditor == null) {
			mEditor = mPref.edit();
		}
	}

	private void doCommit() {
		if (!mBulkUpdate && mEditor != null) {
			mEditor.commit();
			mEditor = null;
		}
	}
}
