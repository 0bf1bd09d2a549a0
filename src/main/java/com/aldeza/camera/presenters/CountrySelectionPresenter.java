/*
 * Loads countries and their time zones from the countries.json asset and keeps them in a map
 * sorted by country name. It then passes the names, with the first country's zones, to the view.
 * It also registers with the BluetoothFragment as the time-zone listener, sends the chosen time
 * zone and language through the fragment, and relays the fragment's callbacks to the view.
 */
package com.aldeza.camera.presenters;

import android.content.Context;

import com.aldeza.camera.interfaces.ICountryView;
import com.aldeza.camera.interfaces.ILocationResponse;
import com.aldeza.camera.views.BluetoothFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectionPresenter implements ILocationResponse, ICountryView {

  private ICountryView listener;
  private Context context;
  private BluetoothFragment fragment = null;
  /**
   * A TreeMap keeps the names in alphabetical order, so index 0 of the key set is the
   * alphabetically first country, and a repeated name keeps only its last entry.
   */
  private Map<String, List<String>> map;

  public CountrySelectionPresenter(Context context, ICountryView listener) {
    this.listener = listener;
    this.context = context;
    fragment = BluetoothFragment.getInstance();
    fragment.setTimezoneListener(this);
    map = new TreeMap<>();
  }

  public void getCountryAndTimezones(Context context) {
    try {
      // Expects {"countries":[{"name":...,"timeZones":[...]}]}. A missing key or a wrong type
      // throws JSONException, which is printed, and then no view call is made.
      JSONObject obj = new JSONObject(loadJSONFromAsset(context));
      JSONArray countries = obj.getJSONArray("countries");

      for (int i = 0; i < countries.length(); i++) {
        JSONObject country = countries.getJSONObject(i);
        String countryKey = country.getString("name");
        JSONArray timeZonesValue = country.getJSONArray("timeZones");
        List<String> listValue = new ArrayList<>();
        for (int v = 0; v < timeZonesValue.length(); v++) {
          String timezone = (String) timeZonesValue.get(v);
          listValue.add(timezone);
        }
        map.put(countryKey, listValue);
      }
      // An empty countries array makes index 0 throw, and the JSONException catch does not handle
      // that.
      listener.showCountryAndTimeZone(map.keySet(), getTimeZone((String) map.keySet().toArray()[0]));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public List<String> getTimeZone(String country) {
    // Returns null for a name that is not in the map.
    return map.get(country);
  }

  public String loadJSONFromAsset(Context context) {
    String json = null;
    try {
      InputStream is = context.getAssets().open("countries.json");

      int size = is.available();

      byte[] buffer = new byte[size];

      is.read(buffer);

      is.close();

      json = new String(buffer, "UTF-8");
    } catch (IOException ex) {
      ex.printStackTrace();
      // A null return tells the caller the asset could not be read.
      return null;
    }
    return json;
  }

  public boolean checkConnection() {
    return fragment.getConnectionStatus();
  }

  @Override public void writeData(String timezone, String language) {
    fragment.writeTimeZoneAndLanguage(timezone, language);
  }

  @Override
  public void showCountryAndTimeZone(Set<String> countrySet, List<String> values) {
    listener.showCountryAndTimeZone(countrySet, values);
  }

  @Override public void hideProgress() {
    listener.hideProgress();
  }
}
