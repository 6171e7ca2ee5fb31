/*
 * Provides one shared entry point for the account features. A lazily created instance forwards
 * each request to a single lazily created PlanNet and returns its result unchanged. It also
 * classifies each login by comparing the app id, channel id and version code saved in private
 * SharedPreferences with the current ones. It saves the current values whenever the result is not
 * a normal login, so an immediate repeat call reports a normal login.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.ad.AdSDKApi;

import java.util.Date;

public class PlaneBiz {
    private PlaneBiz() {
    }

    private static PlaneBiz _instance = null;

    /**
     * Created on the first call and reused after that.
     */
    public static PlaneBiz getInstance() {
        if (_instance == null) {
            _instance = new PlaneBiz();
        }

        return _instance;
    }

    public PlanNet mPlaneNet = null;

    /**
     * Creates the PlanNet on first use. Because mPlaneNet is public, a value assigned from outside
     * is used instead.
     */
    private PlanNet getNet() {
        if (mPlaneNet == null) {
            mPlaneNet = new PlanNet();
        }

        return mPlaneNet;
    }

    /**
     * 初始化
     */
    public String getLogInit() {
        return getNet().getLogInit();
    }

    /**
     * 获取支付礼包列表
     */
    public String getPacksList() {
        return getNet().getPacksList();
    }

    /**
     * CDKEY获取物品
     */
    public String getCDKey(String token, String cdkey) {
        return getNet().getCDKey(token, cdkey);
    }

    /**
     * 添加支付记录
     */
    public String addRechargeLog(String token, String score) {
        return getNet().addRechargeLog(token, score);
    }

    /************************************ 排行榜 *************************************************/
    // 上传分数
    public String uploadRankScore(int score) {
        return getNet().uploadRankScore(score);
    }

    /**
     * 获取排行榜数据
     */
    public String getRanksData() {
        return getNet().getRanksData();
    }

    /**
     * 上传排行榜用户的相关数据
     */
    public String uploadUserRankData() {
        return getNet().uploadUserRankData();
    }

    /**
     * 云端开关的返回数据
     */
    public String getDynamicChargeConfig() {
        return getNet().getDynamicChargeConfig();
    }

    /************************ 推送的相关的数据 ********************************/
    public String sendFCMMessage(String title, String content, Date sendTime) {
        return getNet().sendFCMMessage(title, content, sendTime);
    }

    public String delPush(String ids) {
        return getNet().delPush(ids);
    }

    /************************** 支付相关的数据 ***********************************************/
    // 重要参数AppId， 渠道id， 应用版本号
    private static final int NORMAL_LOGIN_TYPE = 0; // 正常使用
    private static final int SAME_CHANNELID_UPDATE_TYPE = 1; // 同一个渠道的更新
    private static final int DIFFERENT_CHANNELID_UPDATE_TYPE = 2; // 不同渠道的更新
    private static final int FIRST_LOGIN_TYPE = 3; // 第一次登录

    /**
     * 获取用户登录的类型
     */
    public int getLoginType() {
        int loginType = NORMAL_LOGIN_TYPE;

        try {
            Context context = AdSDKApi.GetContext();
            SharedPreferences sp = context.getSharedPreferences("login_type_file", Context.MODE_PRIVATE);
            int writeAppId = sp.getInt("login_appid_key", 0);
            int writeVersionCode = sp.getInt("login_versioncode_key", 0);
            String writeChannelId = sp.getString("login_channelid_key", "");

            int curVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            String curChannelId = Utils.getChannelId(context);

            if (writeAppId == 0 || "".equals(writeChannelId) || writeVersionCode == 0) {
                // 如果上述中的信息有一个出现默认值，则当前的login_type一定是first login
                loginType = FIRST_LOGIN_TYPE;
            } else {
                // 上述中的信息是都有具体值, 首先是判断appid是否相等
                if (writeAppId == GPSDK.getAppId()) {
                    // appid相同， 再判断渠道是否一致
                    if (curChannelId.equals(writeChannelId)) {
                        // 渠道相同， 判断版本号是否一致
                        if (curVersionCode == writeVersionCode) {
                            // 版本号也相同, 说明用户对当前的版本信息没有更新, 说明用户的登录行为是正常行为
                            loginType = NORMAL_LOGIN_TYPE;
                        } else {
                            // 版本号不同， 则用户的行为是更新了相同渠道
                            loginType = SAME_CHANNELID_UPDATE_TYPE;
                        }
                    } else {
                        // 渠道号不同， 则一定是安装了不同渠道的包
                        loginType = DIFFERENT_CHANNELID_UPDATE_TYPE;
                    }
                } else {
                    // 首次登陆游戏
                    loginType = FIRST_LOGIN_TYPE;
                }
            }

            // For example, saved app id 7, channel a and version 10 against current values 7, a
            // and 11 gives SAME_CHANNELID_UPDATE_TYPE. Version 11 is then saved, so the next call
            // returns NORMAL_LOGIN_TYPE.
            if (loginType != NORMAL_LOGIN_TYPE) {
                // 如果登录的行为 不是正常登录， 则修改sp的值
                writeSharedPreferences(sp, GPSDK.getAppId(), curVersionCode, curChannelId);
            }
        } catch (Exception e) {
            // An exception before a type is chosen, such as a failed package lookup, leaves
            // NORMAL_LOGIN_TYPE. An exception while saving keeps the type already chosen.
            e.printStackTrace();
        }
        return loginType;
    }

    private void writeSharedPreferences(SharedPreferences sp, int appId, int versionCode, String channelId) {
        // All three values go through one editor and are committed synchronously, so the next
        // getLoginType reads them together.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("login_appid_key", appId);
        editor.putInt("login_versioncode_key", versionCode);
        editor.putString("login_channelid_key", channelId);
        editor.commit();
    }

    public String getMailList(String token) {
        return getNet().getMailList(token);
    }
}
