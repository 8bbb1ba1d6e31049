/*
 * Plain stand-in for the ad SDK's cross-promotion repository. The extra data holds, under each
 * placement's name, an array of items: {"id", "title", "description", "icon", "component"}.
 */
package com.android.ui.demo.util;

import android.content.Context;
import android.util.Log;

import com.android.ui.demo.model.AdItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class AdRepository {

    /** The placement's items in their order; empty, never null, when there are none. */
    public static ArrayList<AdItem> loadAds(Context context, String extraData, String placement) {
        ArrayList<AdItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(extraData).optJSONArray(placement);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(new AdItem(o.getString("id"), o.optString("title"), o.optString("description"),
                        o.optString("icon", null), o.optString("component", null)));
            }
        } catch (JSONException e) {
            Log.w("AdRepository", "bad extra data for " + placement, e);
        }
        return items;
    }
}
