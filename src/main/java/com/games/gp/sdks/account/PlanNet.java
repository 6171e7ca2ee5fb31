/*
 * Wraps each account-related server call in its own method. Each method builds an optional
 * JSONObject body, posts it with HttpClientUtil.postString to a URL from URLConfig, and returns
 * the response text. Exceptions are caught and logged, and the caller gets a fallback instead. The
 * fallback is "" from the config, gift, CDKey, recharge and push methods, and null from the mail,
 * rank and dynamic config methods. The push methods also return "" early when FCM is not enabled,
 * and no state is kept between calls.
 */
package com.games.gp.sdks.account;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PlanNet extends BaseNet {

    /**
     * 获取支付参数档位配置
     *
     */
    public String getLogInit() {
        String res = "";

        try {
            res = HttpClientUtil.postString(URLConfig.URL_GET_LOG_INIT, "data", null);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return res;
    }

    /**
     * 获取支付礼包列表
     */
    public String getPacksList() {
        String res = "";

        try {
            res = HttpClientUtil.postString(URLConfig.URL_GET_PACKS_LIST, "param", null);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return res;

    }

    /**
     * CDKEY获取礼包
     */
    public String getCDKey(String token, String cdkey) {
        // The body holds the token and cdkey as given, and the response is returned as raw text.
        String res = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cdkey", cdkey);
            res = HttpClientUtil.postString(URLConfig.URL_GET_CDKEY_GOODS, "", jsonObject);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return res;

    }

    /**
     * 添加订单
     */
    public String addRechargeLog(String token, String score) {
        String res = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("score", score);
            res = HttpClientUtil.postString(URLConfig.URL_ADD_RECHARGE_LOG, "", jsonObject);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return res;

    }

    /**
     * 获取邮件库内容
     */
    public String getMailList(String token) {
        String res = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            res = HttpClientUtil.postString(URLConfig.URL_GET_MAIL_LIST, "", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }

        return res;
    }

    /************************************ 排行榜 *************************************************/
    // 上传分数
    public String uploadRankScore(int score) {
        String res = null;

        try {
            JSONObject jo = new JSONObject();
            // The score is sent as a string, so the body holds "score":"42" rather than a number.
            jo.put("score", "" + score);
            res = HttpClientUtil.postString(URLConfig.URL_UPLOAD_RANK_SCORE, "", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;

    }

    /**
     * 获取排行榜数据
     */
    public String getRanksData() {
        String res = null;

        try {
            res = HttpClientUtil.postString(URLConfig.URL_GET_RANK_DATA, "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;

    }

    /**
     * 上传排行榜用户的相关数据
     */
    public String uploadUserRankData() {
        String res = null;

        try {
            res = HttpClientUtil.postString(URLConfig.URL_UPLOAD_USER_RANK_INFO, "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;

    }

    /**
     * 获取云端控制开关
     */
    public String getDynamicChargeConfig() {
        String res = null;

        try {
            res = HttpClientUtil.postString(URLConfig.URL_DYNMIC_CHARGE_CONFIG, "data", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /*************************************** 推送相关的代码 *********************************************************/
    public String sendFCMMessage(String title, String content, Date sendTime) {
        // Returns "" without any request when DataCenter reports FCM is off, when no Firebase
        // instance exists, or when its token is empty. Otherwise it posts the Firebase token with
        // the title, content and send time.
        String res = "";

        try {
            // 增加判断，如果广告平台不支持，则变为空的字符串
            if (!DataCenter.isFcm(AdSDKApi.GetContext()) || FirebaseInstanceId.getInstance() == null) {
                return res;
            }

            String token = FirebaseInstanceId.getInstance().getToken();
            if (TextUtils.isEmpty(token)) {
                return res;
            }

            // 发送时间的格式化, 北京时间
            SimpleDateFormat bjFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("zh", ""));
            bjFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("send_time", bjFormat.format(sendTime));
            res = HttpClientUtil.postString(URLConfig.URL_FCM_PUSH, "", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 删除推送
     */
    public String delPush(String ids) {
        String res = "";

        // 增加判断，如果广告平台不支持，则变为空的字符串
        if (!DataCenter.isFcm(AdSDKApi.GetContext())) {
            return res;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ids", ids);
            // ids is sent unchanged as a single string value.
            res = HttpClientUtil.postString(URLConfig.URL_DEL_PUSH, "", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

}
