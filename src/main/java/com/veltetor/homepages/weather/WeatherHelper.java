/*
 * Loads the bundled city list from the app's assets and turns it into CityInfo objects.
 * convertStreamToString reads the asset text, parseCityJson walks its nested JSON, and
 * getCityIDByName searches the result to map a place name to a city ID. Nothing is cached, so
 * every lookup reads and parses the whole file again.
 */
package com.veltetor.homepages.weather;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherHelper {

    private static final String JSONFILE = "data/city_site";

    /**
     * Joins the asset's lines with no separator between them; on IOException or OutOfMemoryError
     * it logs the error and returns whatever was read so far, which may be an empty string.
     */
    private static String convertStreamToString(Context context) {
        InputStream is = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = context.getResources().getAssets().open(JSONFILE);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Expects a top-level object keyed by letter, each value an object keyed by group, each group
     * an array of city objects with zhongwen, id, pinyin and py fields. Any exception is logged
     * and the cities added before it are returned, so bad input gives a partial or empty list,
     * never null.
     */
    public static ArrayList<CityInfo> parseCityJson(Context context) {
        ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();
        ArrayList<String> strings = new ArrayList<String>();
        ArrayList<ArrayList<String>> groups = new ArrayList<ArrayList<String>>();
        try {
            String areaJson = convertStreamToString(context);
            JSONObject jsonAreaBean = new JSONObject(areaJson);
            // Top-level keys are collected first so that index i in strings matches index i in
            // groups during the nested loop below.
            Iterator<String> provinceIterm = jsonAreaBean.keys();
            while (provinceIterm.hasNext()) {
                strings.add(provinceIterm.next());
            }

            for (int i = 0; i < strings.size(); i++) {
                JSONObject jsonCenterBean = jsonAreaBean.getJSONObject(strings.get(i));
                Iterator<String> groupItem = jsonCenterBean.keys();
                ArrayList<String> group = new ArrayList<String>();
                while (groupItem.hasNext()) {
                    group.add(groupItem.next());
                }
                groups.add(group);
            }
            for (int i = 0; i < strings.size(); i++) {
                JSONObject groupsBean = jsonAreaBean.getJSONObject(strings.get(i));
                for (int j = 0; j < groups.get(i).size(); j++) {
                    JSONArray cityItems = groupsBean.getJSONArray(groups.get(i).get(j));
                    for (int k = 0; k < cityItems.length(); k++) {
                        JSONObject city = cityItems.optJSONObject(k);
                        CityInfo ci = new CityInfo();
                        ci.setChineseName(city.optString("zhongwen"));
                        ci.setCityId(city.optString("id"));
                        ci.setPinyin(city.optString("pinyin"));
                        ci.setPinyinInitials(city.optString("py"));
                        // Group and letter come from the keys the city was found under, not from
                        // fields of the city object.
                        ci.setGroup(groups.get(i).get(j));
                        ci.setLetter(strings.get(i));
                        cityList.add(ci);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityList;
    }

    /**
     * Checks every city and keeps the ID of the last one whose Chinese name appears anywhere in
     * name, so a city name followed by a suffix still matches that city. Returns null when no city
     * matches.
     */
    public static String getCityIDByName(Context context, String name) {
        String cityID = null;
        ArrayList<CityInfo> cityList = parseCityJson(context);
        if (cityList != null && cityList.size() > 0) {
            for (int i = 0; i < cityList.size(); i++) {
                cityID = name.contains(cityList.get(i).getChineseName())  ? cityList.get(i).getCityId() : cityID;
            }
        }
        return cityID;
    }
}
