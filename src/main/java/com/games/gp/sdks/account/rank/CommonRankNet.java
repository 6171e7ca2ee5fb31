/*
 * Wraps ranking and PvP server calls: each method packs its arguments into a JSONObject, posts it
 * with HttpClientUtil.postString to a fixed endpoint, and returns the response body as a string.
 * Numbers are sent as strings built by concatenation. Any exception, whether from building the
 * JSON or from the request, is logged and leaves the result as the empty string, so callers see
 * failure only as "".
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.HttpClientUtil;

import org.json.JSONObject;

public class CommonRankNet extends BaseNet {

    /** 设置pvp个人数据 */
    public String setPvpArchive(String strData) {
        // Starts empty so a failed request returns "" rather than null; every method below follows
        // the same pattern.
        String alldata = "";
        try {
            JSONObject data = new JSONObject();
            // The archive goes out as one opaque string under "data"; if strData is null,
            // org.json's put removes the key, so the body has no data field.
            data.put("data", strData);
            alldata = HttpClientUtil.postString("https://api.rank-service.example/commonpvp/setArchive", "", data); // 向服务器发送请求，得到返回值
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return alldata;
    }

    /** 获取个人数据 */
    public String getPvpArchive() {
        String alldata = "";
        try {
            // No body object is built here; null is passed as the payload.
            alldata = HttpClientUtil.postString("https://api.rank-service.example/commonpvp/getArchive", "", null); // 向服务器发送请求，得到返回值
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return alldata;
    }

    /**
     * 获取排行榜
     * 
     * @param rank_type
     *            ：排行榜类型
     * @param start
     *            ：获取排行榜的起始/开始索引值。
     * @param end
     *            ：获取排行榜的结束索引值。
     * @return 服务器返回的内容，失败时为空字符串
     */
    public String getPvpRank(String rank_type, int start, int end,
            boolean getOldRank) {
        String alldata = "";
        try {
            JSONObject data = new JSONObject();
            // Negative indexes are clamped to zero before being sent as text: start -5 and end 9
            // become startR "0" and endR "9". End is not checked against start.
            data.put("startR", Math.max(0, start) + "");
            data.put("endR", Math.max(0, end) + "");
            data.put("type", rank_type);
            // The boolean is encoded as the text "1" or "0".
            data.put("old", getOldRank ? "1" : "0");
            alldata = HttpClientUtil.postString("https://api.rank-service.example/commonpvp/getRank", "", data); // 向服务器发送请求，得到返回值
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return alldata;
    }

    /** 提交pvp积分变化 */
    public String setPvpRank(String rank_type, float scoreChange) {
        String alldata = "";
        try {
            JSONObject data = new JSONObject();
            // The change is a float turned into text, so 5f goes out as "5.0" and -2.5f as "-2.5".
            data.put("value", scoreChange + "");
            data.put("type", rank_type);
            alldata = HttpClientUtil.postString("https://api.rank-service.example/commonpvp/setRank", "", data); // 向服务器发送请求，得到返回值
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return alldata;
    }

    /** 获取对手 */
    public String getPvpRival(String rank_type, String fuid) {
        String alldata = "";
        try {
            JSONObject data = new JSONObject();
            data.put("fuid", fuid);
            data.put("type", rank_type);
            alldata = HttpClientUtil.postString("https://api.rank-service.example/commonpvp/getRival", "", data); // 向服务器发送请求，得到返回值
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return alldata;
    }

    /** 获取最接近给定score附近的用户 */
    public String getNearUsers(String rank_type, float score) {
        String alldata = "";
        try {
            JSONObject data = new JSONObject();
            data.put("value", score + "");
            data.put("type", rank_type);
            alldata = HttpClientUtil.postString("https://api.rank-service.example/commonpvp/getNearUsers", "", data); // 向服务器发送请求，得到返回值
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return alldata;
    }

    /** 更新排行榜数据。排行榜类型rank_type，score，扩展分数score_ext */
    public String setRanks(String rank_type, float score, float score_ext,
            String black_ext_rules) {
        String alldata = "";
        try {
            JSONObject data = new JSONObject();
            data.put("rank_type", rank_type);
            // black_ext_rules is passed through unparsed; a null value leaves the key out under
            // org.json's put.
            data.put("black_ext_rules", black_ext_rules);
            data.put("score", score + "");
            data.put("score_ext", score_ext + "");
            alldata = HttpClientUtil.postString("https://api.rank-service.example/ranks/setRanks", "", data); // 向服务器发送请求，得到返回值
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return alldata;
    }

    /** 获取排行榜数据 */
    public String getRanks(String rank_type, int limit, String black_ext_rules) {
        String alldata = "";
        try {
            JSONObject data = new JSONObject();
            data.put("rank_type", rank_type);
            data.put("black_ext_rules", black_ext_rules);
            // limit is sent as text without a bounds check, so 0 or negative values reach the
            // server as given.
            data.put("limit", limit + "");
            alldata = HttpClientUtil.postString("https://api.rank-service.example/ranks/getRanks", "", data); // 向服务器发送请求，得到返回值
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return alldata;
    }
}
