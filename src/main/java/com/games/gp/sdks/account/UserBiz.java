package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.Logger;

import org.json.JSONObject;

/**
 * Login and the saved login record. The requests block, so callers run them off the UI thread.
 */
public class UserBiz {
    private static final String SP_FILE = "user_record_file";
    private static final String SP_KEY_RECORD = "last_login_record";

    private Context mContext;

    public UserBiz(Context context) {
        mContext = context;
    }

    /**
     * Logs in again with the saved record, or quick-registers a new account when none is saved. On
     * success sets Global.curAccount and Global.regTime and saves the record; the login reply sets
     * the session that HttpClientUtil keeps. Never throws: a failure comes back as a non-positive
     * status.
     */
    public Protocol<User> fastLogin() {
        Protocol<User> ret = new Protocol<User>();
        try {
            // A saved record switches the request from quick registration to login with its uid
            // and token.
            User last = getLastLoginRecord();
            JSONObject body = new JSONObject();
            body.put("loginType", Global.loginType);
            String url = URLConfig.URL_QUICK_REG;
            if (last != null) {
                url = URLConfig.URL_USER_LOGIN;
                body.put("uid", last.uid);
                body.put("token", last.token);
            }
            JSONObject obj = new JSONObject(HttpClientUtil.postString(url, "", body));
            // A reply without "status" reads as 0, which counts as failure.
            ret.status = obj.optInt("status", 0);
            ret.msg = obj.optString("msg", "");
            // Only a positive status changes Global and the saved record.
            if (ret.status > 0) {
                User user = readUser(obj);
                Global.curAccount = user;
                Global.regTime = user.regTime;
                saveLoginRecord(user);
                ret.data = user;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // String.valueOf turns a null message into "null", so msg is never null.
            ret.msg = String.valueOf(e.getMessage());
        }
        Logger.i("fastLogin status=" + ret.status + " msg=" + ret.msg);
        return ret;
    }

    /**
     * The saved record of the last login, or null when none is saved.
     */
    public User getLastLoginRecord() {
        String text = getSp().getString(SP_KEY_RECORD, "");
        // Nothing is saved before the first successful login.
        if ("".equals(text)) {
            return null;
        }
        try {
            // A corrupt record reads as none, so the next fastLogin quick-registers a new account.
            return readUser(new JSONObject(text));
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    public void saveLoginRecord(User user) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", user.uid);
            obj.put("nickname", user.nickname);
            obj.put("token", user.token);
            obj.put("regTime", user.regTime);
            // commit writes synchronously, so the record is on disk before fastLogin returns.
            getSp().edit().putString(SP_KEY_RECORD, obj.toString()).commit();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * Sends the new nickname and phone; returns the reply text ("status" positive on success), or
     * "" when the request fails.
     */
    public String updateUser(String nickname, String phone, String token) {
        String res = "";
        try {
            JSONObject body = new JSONObject();
            body.put("token", token);
            body.put("nickname", nickname);
            body.put("phone", phone);
            res = HttpClientUtil.postString(URLConfig.URL_UPDATE_USER, "", body);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return res;
    }

    /** The login reply and the saved record share these keys. */
    private static User readUser(JSONObject obj) {
        // Missing keys fall back to "" and 0, never null.
        User user = new User();
        user.uid = obj.optString("uid", "");
        user.nickname = obj.optString("nickname", "");
        user.token = obj.optString("token", "");
        user.regTime = obj.optLong("regTime", 0);
        return user;
    }

    private SharedPreferences getSp() {
        return mContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }
}
