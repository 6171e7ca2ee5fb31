package com.games.gp.sdks.ad.channel.mobigame;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One promoted game of the cross-promotion. The server sends it as
 * {"id":1,"name":"..","desc":"..","icon":"http..","packageName":"com.x","downloadUrl":"com.x or http.."},
 * and toJson gives Unity the same keys.
 */
public class GameShowData {
    public int id = 0;
    public String name = "";
    public String desc = "";
    public String icon = "";
    public String packageName = "";
    // "http..." opens the browser; anything else is a Play Store package id
    public String downloadUrl = "";
    // Icons are not fetched here: Unity loads them from the icon url, so an item is ready once parsed.
    public boolean IsLogoReady = false;

    public static GameShowData Parse(JSONObject json) {
        GameShowData data = new GameShowData();
        // Missing keys give 0 or "", so a missing field is never null.
        data.id = json.optInt("id", 0);
        data.name = json.optString("name", "");
        data.desc = json.optString("desc", "");
        data.icon = json.optString("icon", "");
        data.packageName = json.optString("packageName", "");
        data.downloadUrl = json.optString("downloadUrl", "");
        // Set at parse time because no icon is fetched; MobiGameManager.isReady shows only games
        // with this flag.
        data.IsLogoReady = true;
        return data;
    }

    /**
     * Reads the "games" array of a server reply; an empty or unreadable reply gives an empty list.
     */
    public static List<GameShowData> ParseList(String reply) {
        List<GameShowData> list = new ArrayList<GameShowData>();
        if (TextUtils.isEmpty(reply)) {
            return list;
        }
        try {
            // A reply that is not a JSON object, or has no "games" array, gives the empty list.
            JSONArray games = new JSONObject(reply).optJSONArray("games");
            if (games != null) {
                for (int i = 0; i < games.length(); i++) {
                    // getJSONObject throws on an element that is not an object. Games before it
                    // are kept and the rest are dropped.
                    list.add(Parse(games.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return list;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("desc", desc);
            json.put("icon", icon);
            json.put("packageName", packageName);
            json.put("downloadUrl", downloadUrl);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return json;
    }
}
