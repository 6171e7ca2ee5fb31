package com.games.gp.sdks.account.log;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.account.Constants;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.account.PlaneBiz;
import com.games.gp.sdks.account.URLConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Game logs. Each log type keeps the values its setters store; sendLog sends them for a type that
 * initLog has enabled. Types: 1 death, 2 consume, 3 charge, 4 page.
 */
public class LogBiz {
    /**
     * These values are also the 1-based indexes into Constants.arrLogInit.
     */
    public static final int LOG_TYPE_DEATH = 1;
    public static final int LOG_TYPE_CONSUME = 2;
    public static final int LOG_TYPE_CHARGE = 3;
    public static final int LOG_TYPE_PAGE = 4;

    private static LogBiz _instance = null;

    public static synchronized LogBiz getInstance() {
        if (_instance == null) {
            _instance = new LogBiz();
        }
        return _instance;
    }

    // The values set for each log type, keyed by log type.
    private final HashMap<Integer, JSONObject> records = new HashMap<Integer, JSONObject>();

    private LogBiz() {
    }

    /**
     * Marks logType as initialised in Constants.arrLogInit (1-based) when the log-init config lists
     * it. The config is Constants.logInitJson, fetched through PlaneBiz.getLogInit and kept there
     * while it is still empty; it reads {"status":1,"data":[1,2,3,4]}. Blocks on that request.
     */
    public void initLog(int logType) {
        // Only an accepted config is stored, so after one success no further request is made; a
        // refused or unreadable config is fetched again on the next call.
        String json = Constants.logInitJson;
        if ("".equals(json)) {
            json = PlaneBiz.getInstance().getLogInit();
        }
        try {
            JSONObject obj = new JSONObject(json);
            // A missing status reads as 0, which counts as refused.
            if (obj.optInt("status", 0) <= 0) {
                Logger.e("initLog: log init refused " + json);
                return;
            }
            JSONArray types = obj.getJSONArray("data");
            // Stored only once the status and the data array have been read.
            Constants.logInitJson = json;
            for (int i = 0; i < types.length(); i++) {
                // Duplicate entries do no harm; the first match returns.
                if (types.getInt(i) == logType) {
                    setInitialised(logType);
                    Logger.i("initLog: log type " + logType + " initialised");
                    return;
                }
            }
            Logger.i("initLog: log type " + logType + " not enabled");
        } catch (JSONException e) {
            Logger.e("initLog: bad log init config " + json);
        }
    }

    /**
     * Static and synchronized, so concurrent inits do not lose each other's marks when the shared
     * array is replaced.
     */
    private static synchronized void setInitialised(int logType) {
        int[] arr = Constants.arrLogInit;
        if (arr == null || arr.length < logType) {
            // Grows to at least 4 slots and keeps earlier marks: a null array with type 2 gives
            // [0,1,0,0].
            int[] grown = new int[Math.max(LOG_TYPE_PAGE, logType)];
            if (arr != null) {
                System.arraycopy(arr, 0, grown, 0, arr.length);
            }
            arr = grown;
        }
        // logType must be at least 1.
        arr[logType - 1] = 1;
        Constants.arrLogInit = arr;
    }

    private static boolean isInitialised(int logType) {
        int[] arr = Constants.arrLogInit;
        // Types out of range read as not initialised instead of throwing.
        return arr != null && logType >= 1 && logType <= arr.length && arr[logType - 1] == 1;
    }

    public void sendLog(int logType) {
        sendLog(logType, null);
    }

    /**
     * Sends the values set for logType on a new thread, only when the type is initialised. A
     * callback name gets the reply on the Unity object "SDKLinkUI" ("" when the log was not sent).
     * A record whose send fails goes to LogCache.
     */
    public void sendLog(final int logType, final String callback) {
        // An uninitialised type is neither sent nor queued in LogCache; its values stay for a
        // later send.
        if (!isInitialised(logType)) {
            Logger.i("sendLog: log type " + logType + " not initialised");
            answer(callback, "");
            return;
        }
        final JSONObject record;
        synchronized (this) {
            try {
                // The copy is taken under the lock, so setters called after this do not change
                // what is sent. Stored values are never cleared, so a field not set again is sent
                // again.
                record = new JSONObject(getRecord(logType).toString());
                // logType stays in the record, so post can route it again when LogCache resends
                // it.
                record.put("logType", logType);
            } catch (JSONException e) {
                Logger.printStackTrace(e);
                answer(callback, "");
                return;
            }
        }
        // One thread per send; the reply reaches Unity from that thread.
        new Thread() {
            @Override
            public void run() {
                String ret = post(record);
                // Only an empty reply counts as failure. A server reply of any kind, even an error
                // status, is not cached.
                if ("".equals(ret)) {
                    LogCache.add(record);
                }
                answer(callback, ret);
            }
        }.start();
    }

    private static void answer(String callback, String ret) {
        // A null or empty callback sends nothing to Unity.
        if (!TextUtils.isEmpty(callback)) {
            UnityHelper.UnitySendMessage("SDKLinkUI", callback, ret);
        }
    }

    /**
     * Posts one record and returns the reply, or "" when the request failed. Charge and page logs
     * go through addRechargeLog, like LogAPI.sendPageLogT; the others to URLConfig.URL_LOGGER. The
     * token is read now, at send time.
     */
    static String post(JSONObject record) {
        // Read at send time, so a record resent from LogCache carries the current token.
        String token = GPSDK.getToken();
        int logType = record.optInt("logType");
        // Charge and page records go whole as text, with logType still inside.
        if (logType == LOG_TYPE_CHARGE || logType == LOG_TYPE_PAGE) {
            return PlaneBiz.getInstance().addRechargeLog(token, record.toString());
        }
        try {
            // A copy, so the token is never added to a record that LogCache may keep.
            JSONObject fields = new JSONObject(record.toString());
            fields.put("token", token);
            return HttpClientUtil.postString(URLConfig.URL_LOGGER, "", fields);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    /**
     * Callers must hold the lock on this object, because records is a plain HashMap.
     */
    private JSONObject getRecord(int logType) {
        JSONObject record = records.get(logType);
        if (record == null) {
            record = new JSONObject();
            records.put(logType, record);
        }
        return record;
    }

    /**
     * Each key keeps the last value set until it is overwritten.
     */
    private synchronized void set(int logType, String key, Object value) {
        try {
            getRecord(logType).put(key, value);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
    }

    /************************************ death *************************************/
    public void setDeathScore(int score) {
        set(LOG_TYPE_DEATH, "score", score);
    }

    public void setDeathDistance(int distance) {
        set(LOG_TYPE_DEATH, "distance", distance);
    }

    public void setDeadRoadName(int deadRoadName) {
        set(LOG_TYPE_DEATH, "roadName", deadRoadName);
    }

    public void setDeathRevieveCount(int revieveCount) {
        set(LOG_TYPE_DEATH, "revieveCount", revieveCount);
    }

    public void setDeathItemCosts(String itemCosts) {
        set(LOG_TYPE_DEATH, "itemCosts", itemCosts);
    }

    public void setDeathDiamondNum(int diamondNum) {
        set(LOG_TYPE_DEATH, "diamondNum", diamondNum);
    }

    public void setDeathResult(int result) {
        set(LOG_TYPE_DEATH, "result", result);
    }

    public void setDeathItems(String items) {
        set(LOG_TYPE_DEATH, "items", items);
    }

    public void setDeathGameStar(int gameStar) {
        set(LOG_TYPE_DEATH, "gameStar", gameStar);
    }

    public void setDeathCoinCollection(int coinCollection) {
        set(LOG_TYPE_DEATH, "coinCollection", coinCollection);
    }

    public void setDeathGameTime(int gameTime) {
        set(LOG_TYPE_DEATH, "gameTime", gameTime);
    }

    public void setDeathPath(int path) {
        set(LOG_TYPE_DEATH, "path", path);
    }

    public void setDeathHeroId(String heroId) {
        set(LOG_TYPE_DEATH, "heroId", heroId);
    }

    public void setDeathParam(String param) {
        set(LOG_TYPE_DEATH, "param", param);
    }

    public void setDeathParam2(String param2) {
        set(LOG_TYPE_DEATH, "param2", param2);
    }

    /************************************ consume *************************************/
    public void setConsumeItemId(int itemId) {
        set(LOG_TYPE_CONSUME, "itemId", itemId);
    }

    public void setConsumeDistance(int distance) {
        set(LOG_TYPE_CONSUME, "distance", distance);
    }

    public void setConsumeMaxLevel(int maxLevel) {
        set(LOG_TYPE_CONSUME, "maxLevel", maxLevel);
    }

    public void setConsumeCardNum(int cardNum) {
        set(LOG_TYPE_CONSUME, "cardNum", cardNum);
    }

    public void setConsumeDiamondNum(int diamondNum) {
        set(LOG_TYPE_CONSUME, "diamondNum", diamondNum);
    }

    public void setConsumePath(int path) {
        set(LOG_TYPE_CONSUME, "path", path);
    }

    public void setConsumeHeroId(String heroId) {
        set(LOG_TYPE_CONSUME, "heroId", heroId);
    }

    public void setConsumeParam(String param) {
        set(LOG_TYPE_CONSUME, "param", param);
    }

    public void setConsumeParam2(String param2) {
        set(LOG_TYPE_CONSUME, "param2", param2);
    }

    /************************************ charge *************************************/
    public void setChargeMoney(float money) {
        // Kept as its string form, so 2.5f is sent as "2.5".
        set(LOG_TYPE_CHARGE, "money", money + "");
    }

    public void setChargeMaxLevel(int maxLevel) {
        set(LOG_TYPE_CHARGE, "maxLevel", maxLevel);
    }

    public void setChargeId(int chargeId) {
        set(LOG_TYPE_CHARGE, "chargeId", chargeId);
    }

    public void setChargeLevel(int level) {
        set(LOG_TYPE_CHARGE, "level", level);
    }

    public void setChargePath(int path) {
        set(LOG_TYPE_CHARGE, "path", path);
    }

    public void setChargeHeroId(String heroId) {
        set(LOG_TYPE_CHARGE, "heroId", heroId);
    }

    public void setChargeParam(String param) {
        set(LOG_TYPE_CHARGE, "param", param);
    }

    public void setChargeParam2(String param2) {
        set(LOG_TYPE_CHARGE, "param2", param2);
    }

    /************************************ page *************************************/
    public void setPageType(int type) {
        set(LOG_TYPE_PAGE, "type", type);
    }

    public void setPageFrom(String from) {
        set(LOG_TYPE_PAGE, "from", from);
    }

    public void setPageTo(String to) {
        set(LOG_TYPE_PAGE, "to", to);
    }

    public void setPageRemark(String remark) {
        set(LOG_TYPE_PAGE, "remark", remark);
    }

    public void setPageParam(String param) {
        set(LOG_TYPE_PAGE, "param", param);
    }

    public void setPageParam2(String param2) {
        set(LOG_TYPE_PAGE, "param2", param2);
    }
}
