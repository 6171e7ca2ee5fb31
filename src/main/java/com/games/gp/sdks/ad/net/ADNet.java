/*
 * Builds JSON request bodies for an ad configuration service, posts them through HttpClientUtil
 * and returns the raw reply text. A single shared instance holds the version string that every
 * request sends as "adversion". Each method catches any exception, prints it and returns an empty
 * string, so callers must treat "" as either failure or no data. SendAdResult is the one request
 * that can be switched off by AdSDKApi.isSendLog, and the one that includes the GPSDK token.
 */
package com.games.gp.sdks.ad.net;

import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;

import org.json.JSONObject;

//处理GP SDK的各种请求
public class ADNet {
    private static ADNet _instance = new ADNet();
    /**
     * Version tag sent as "adversion" in every request body built below; changing it affects all
     * five requests at once.
     */
    private String adVersion = "10";
    private ADNet() {}

    public static ADNet getInstance() {
        if (_instance == null) {
            _instance = new ADNet();
        }
        return _instance;
    }

    // 加载服务器ad配置
    public String LoadServerAdConfig() {
        // Stays empty if building or posting the request throws, so an empty return cannot be told
        // apart from an empty server reply.
        String result = "";
        try {
            JSONObject jsonParms = new JSONObject();
            jsonParms.put("adversion", adVersion);
            result = HttpClientUtil.postString("https://gameservice.example/Adapi/getGpAdConfig", "data", jsonParms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 获取积木广告渠道号
    public String GetGMGInfo(boolean isHorizontal) {
        String result = "";
        try {
            JSONObject jsonParms = new JSONObject();
            jsonParms.put("adversion", adVersion);
            // Orientation is encoded as "1" for horizontal and "2" otherwise; LoadGMGAd and
            // GetExitData use the same mapping.
            jsonParms.put("screen", isHorizontal ? "1" : "2");
            result = HttpClientUtil.postString("https://gameservice.example/apporder/getGmginfo", "data", jsonParms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 加载积木广告渠道位置，等
    public String LoadGMGAd(boolean isHorizontal) {
        String result = "";
        try {
            JSONObject jsonParms = new JSONObject();
            jsonParms.put("adversion", adVersion);
            jsonParms.put("screen", isHorizontal ? "1" : "2");
            result = HttpClientUtil.postString("https://gameservice.example/apporder/gmgadissue", "data", jsonParms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 广告点击，关闭，show上报
    public String SendAdResult(String type,PushType adType, int site, String result) {
        String reply = "";
        // When AdSDKApi.isSendLog is false nothing is posted, and the empty reply looks the same
        // as a failed post.
        if(!AdSDKApi.isSendLog){
            return "";
        }
        try {
            JSONObject jsonParms = new JSONObject();
            jsonParms.put("adversion", adVersion);
            jsonParms.put("token", GPSDK.getToken());
            jsonParms.put("type", type);
            // adType.value and site are turned into strings by concatenation, so site 3 is sent as
            // "3".
            jsonParms.put("ad_type",  adType.value+"");
            jsonParms.put("result", result);
            jsonParms.put("site", site+"");

            // Unlike the other requests, this one passes an empty string instead of "data" as the
            // second argument to postString.
            reply = HttpClientUtil.postString("https://gameservice.example/apporder/addIosLog", "", jsonParms);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;
    }

    // 加载积木广告渠道位置，等
    public String GetExitData() {
        String result = "";
        try {
            JSONObject jsonParms = new JSONObject();
            jsonParms.put("adversion", adVersion);
            // Orientation is read from the shared GPSDK.staIshorizontal flag at call time rather
            // than taken as a parameter.
            jsonParms.put("screen", GPSDK.staIshorizontal ? "1" : "2");
            result = HttpClientUtil.postString("https://gameservice.example/apporder/gmgADIssue3", "data", jsonParms);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
