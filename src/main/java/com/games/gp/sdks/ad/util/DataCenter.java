/*
 * Keeps process-wide ad state in static fields: two playback flags, a key/value cache read from a
 * packaged asset, and a SharedPreferences file named "ad_info_file". GetStringFromConfig fills the
 * cache on first use through loadCha. loadCha reads the "cha.chg" asset, skips its first five
 * characters, passes the rest through FileUtil.readEncrypt and parses the result as Java
 * properties. Preferences are reached through getAdSpf, which opens the file with AdSDKApi's
 * context unless InitSp has already opened it. The game-count and first-entry-time helpers are
 * built on the int and string preference accessors.
 */
package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class DataCenter {
	/**
	 * Plain static flags shared by the whole process; they change only through the setters below.
	 */
	private static boolean isVideoPlaying = false;
	private static boolean isAdPlaying = false;
	private static SharedPreferences adSpf = null;
	/**
	 * Holds trimmed keys and values from the packaged config; an empty map means nothing has
	 * loaded yet.
	 */
	private static HashMap<String,String> cache = new HashMap<>();
	
	/**
	 * 设置是否视频广告正在播放
	 */
	public static void setIsVideoPlaying(boolean is){
		isVideoPlaying = is;
	}
	/**
	 * 获取是否在播放视频广告
	 */
	public static boolean getIsVideoPlaying(){
		return isVideoPlaying;
	}
	/**
	 * 设置是否广告正在播放
	 */
	public static void setIsADPlaying(boolean is){
		isAdPlaying = is;
	}
	/**
	 * 获取是否在播放广告
	 */
	public static boolean getIsADPlaying(){
		return isAdPlaying;
	}

    public static boolean hasMiPay() {
        boolean ret = false;
        try {
            // Returns false as soon as the platform class cannot be loaded; only after that are
            // the two config keys checked, and both must be non-empty.
            Class.forName("com.xiaomi.gamecenter.sdk.MiCommplatform");
        } catch (Exception e) {
            return ret;
        }
        if (!TextUtils.isEmpty(DataCenter.GetStringFromConfig("miPayAppId", "")) && !TextUtils.isEmpty(DataCenter.GetStringFromConfig("miAppKey", ""))) {
            ret = true;
        }
        return ret;
    }

    public static boolean hasGPPay() {
        return !TextUtils.isEmpty(DataCenter.GetStringFromConfig("googlePayId", ""));
    }

    public static boolean isFcm(Context context) {
        boolean ret = false;
        try {
            // True only when "project_id" is found and non-empty; any Exception or Error is logged
            // and the result is false.
            String projectId = Utils.getString(context, "project_id", "");
            if (!"".equals(projectId)) {
                ret = true;
            }
        } catch (Exception ex) {
            Logger.e("isFcm>> Excep");
        } catch (Error er) {
            Logger.e("isFcm>> Error");
        }
        return ret;
    }
	
	public static String GetStringFromConfig(String key,String defaultValue){
		String val = defaultValue;
		try {
			// loadCha does nothing once the cache has entries, so only the first successful lookup
			// reads the asset.
			loadCha();
			if(cache.containsKey(key)){
				val = cache.get(key);
			}
			// Every lookup is logged with its resolved value, which is the default when the key is
			// absent.
			Logger.d(key + " >>>> " + val);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return val;
	}

    public static String loadDefaultAdConfig() {
        InputStream in = null;
        String ret = "";
        try {
            in = AdSDKApi.GetContext().getAssets().open("adDefaultConfig");
            String data = FileUtil.read(in);
            // Uses the same decoding as loadCha: the first five characters are skipped and the
            // same key argument is passed to FileUtil.readEncrypt; any failure returns "".
            ret = FileUtil.readEncrypt(data.substring(5), ~0x10000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
	
	public static void loadCha(){
		// Loading runs only while the cache is empty; if the asset is missing or cannot be parsed,
		// the exception is printed, the cache stays empty and the next lookup tries again.
		if(cache.size() <= 0){
			InputStream in = null;
			try{
				Properties pp = new Properties();
				if(in == null){
					in = AdSDKApi.GetContext().getAssets().open("cha.chg");
				}
                String data = FileUtil.read(in);
                in.close();
                data = FileUtil.readEncrypt(data.substring(5), ~0x10000);
                // The decoded text is wrapped in a byte stream so Properties can parse it as
                // key=value lines.
                InputStream input = new ByteArrayInputStream(data.getBytes("UTF-8"));
                pp.load(input);
                input.close();
				Enumeration<?> enumeration = pp.propertyNames();
				if(enumeration != null && enumeration.hasMoreElements()){
					while(enumeration.hasMoreElements()){
						try{
							String key = enumeration.nextElement().toString();
							String val = pp.getProperty(key, "");
							// Keys and values are trimmed before caching, so two keys that differ
							// only by surrounding spaces end up as one entry, and the later one
							// wins.
							cache.put(key.trim(), val.trim());
						}catch(Exception e){
							// A failure on one entry is logged, and the remaining entries are
							// still read.
							Logger.printStackTrace(e);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private static SharedPreferences getAdSpf() {
		// Opened lazily with AdSDKApi's context; InitSp can open it earlier with a context
		// supplied by the caller, and whichever runs first sets the shared field.
		if(adSpf == null){
			adSpf = AdSDKApi.GetContext().getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);
		}
		return adSpf;
	}

	/**
	 * 初始化SharedPreferences
	 */
	public static void InitSp(Context context) {
		if(adSpf == null){
			adSpf = context.getSharedPreferences("ad_info_file", Context.MODE_PRIVATE);
		}
	}
	
	public static void SetIntToSp(String key,int value){
		try{
			adSpf = getAdSpf();
			if(adSpf != null){
				SharedPreferences.Editor editor = adSpf.edit();
				editor.putInt(key,value);
				// commit() writes synchronously; any exception is swallowed, and the value is then
				// simply not stored.
				editor.commit();
			}
		}catch(Exception e){
		}
	}
	
	public static int GetIntFromSp(String key,int defaultValue){
		int val = defaultValue;
		try{
			adSpf = getAdSpf();
			if(adSpf != null){
				val = adSpf.getInt(key,defaultValue);
			}
		}catch(Exception e){
		}
		return val;
	}
	
	public static void SetStringToSp(String key,String value){
		try {
			adSpf = getAdSpf();
			if (adSpf != null) {
				SharedPreferences.Editor editor = adSpf.edit();
				editor.putString(key, value);
				editor.commit();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String GetStringFromSp(String key,String defaultValue){
		String val = defaultValue;
		// Unlike the other preference accessors, this one does not catch exceptions, so they reach
		// the caller.
		adSpf = getAdSpf();
		if(adSpf != null){
			val = adSpf.getString(key,defaultValue);
		}
		return val;
	}

	public static boolean isFirstGame(){
		String key = "__sdk_game_times__key__";
		int val = GetIntFromSp(key,0);
		// A stored count of 0 or 1 returns true and 2 or more returns false; after one call to
		// addGameTimes the count is 1, so this still reports a first game.
		if(val > 1){
			return false;
		}
		return true;
	}
	
	public static void addGameTimes(){
		String key = "__sdk_game_times__key__";
		// Read, increment, write: an unset key reads as 0, so the first call stores 1.
		int val = GetIntFromSp(key,0);
		val += 1;
		SetIntToSp(key,val);
	}
	
	public static Date getFirstEnterTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			// With no stored time, the current time is formatted and parsed back, giving now to
			// whole seconds; a stored value that cannot be parsed also gives now.
			d = sdf.parse(GetStringFromSp("__sdk_first_enter_game_time__", sdf.format(new Date())));
		} catch (ParseException e) {
			e.printStackTrace();
			d = new Date();
		}
		return d;
	}
	
	public static void setFirstEnter(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Overwrites any stored time on each call, so the caller decides when the first entry
		// happens.
		SetStringToSp("__sdk_first_enter_game_time__",sdf.format(new Date()));
	}
}
