package com.games.gp.sdks.account;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareContent;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.log.LogCache;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.exit.ExitPushManager;
import com.games.gp.sdks.pay.Payment;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.ui.ComplaintDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class GPSDK {
    // 横屏
    public static boolean staIshorizontal = false;

    public GPSDK() {
    }
    // 如果初始化完成
    private static boolean isInitalized = false;
    // 是否已经请求过广告页面
    private static boolean hasRequestedAdPage = false;
    private static final int MSG_SHOW_INIT_AD = 8;
    private static final int MSG_SHOW_EXIT = 11;
    private static final int MSG_SHOW_MAIL = 12;
    private static final int MSG_SHOW_FULL_PAGE = 31;
    public static final int MSG_SHOW_TOAST = 100;
    private static final int MSG_CREATE_SHORT_CUT = 32;


    // 设置的退出游戏监听器
    private static OnExitGameListener mListener = null;
    private static boolean isLoging = false;
    private static int tryLoginTimes = 0;

    /**
     * 初始化SDK，回调转发给Unity对象
     *
     * @param context
     */
    public static void initAPI(Activity context, boolean _isHorizontal, SDKGetterInf getter, final String infImplName) {
        // Every callback but the data getters forwards to the Unity object named infImplName; with
        // an empty name those calls do nothing, and with a null getter the getters return "" or
        // null.
        SDKCallbackInf impl = new SDKCallbackInf() {
            @Override
            public void onMailCountChanged(int count) {
                if (!TextUtils.isEmpty(infImplName)) {
                    UnityHelper.UnitySendMessage(infImplName, "onMailCountChanged", "" + count);
                }
            }

            @Override
            public void giveUserReward(String reward) {
                if (!TextUtils.isEmpty(infImplName)) {
                    UnityHelper.UnitySendMessage(infImplName, "giveUserReward", reward);
                }
            }

            @Override
            public void reduceUserItems(String items) {
                if (!TextUtils.isEmpty(infImplName)) {
                    UnityHelper.UnitySendMessage(infImplName, "reduceUserItems", items);
                }
            }

            @Override
            public void commonMethod(String method, String param) {
                if (!TextUtils.isEmpty(infImplName)) {
                    // If put fails the partly built object is still sent, so Unity may get fewer
                    // keys than method and param.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("method", method);
                        json.put("param", param);
                    } catch (Exception ex) {
                    }
                    UnityHelper.UnitySendMessage(infImplName,"commonMethod",json.toString());
                }
            }

            @Override
            public void onGotPackListData(String data) {
                if (!TextUtils.isEmpty(infImplName)) {
                    UnityHelper.UnitySendMessage(infImplName, "onGotPackListData", data);
                }
            }

            @Override
            public void onGotCDKey(String data) {
                if (!TextUtils.isEmpty(infImplName)) {
                    UnityHelper.UnitySendMessage(infImplName, "onGotCDKey", data);
                }
            }

            @Override
            public void jumpPage(String data) {
                if (!TextUtils.isEmpty(infImplName)) {
                    UnityHelper.UnitySendMessage(infImplName, "jumpPage", data);
                }
            }

            @Override
            public String getUserData() {
                return getter == null ? "" : getter.getUserData();
            }

            @Override
            public ActivityData GetActivityNeedData() {
                return getter == null ? null : getter.GetActivityNeedData();
            }

            @Override
            public String GetActivityNeedDataJson() {
                return getter == null ? "" : getter.GetActivityNeedDataJson();
            }

            @Override
            public void UseUIMode(int mode) {
                if (!TextUtils.isEmpty(infImplName)) {
                    UnityHelper.UnitySendMessage(infImplName, "UseUIMode", "" + mode);
                }
            }
        };
        initAPI(context, _isHorizontal, impl);
    }

    public static void initAPI(Activity context, boolean _isHorizontal, SDKCallbackInf infImpl) {
        Log.e("Unity","initAPI "+_isHorizontal);
        staIshorizontal = _isHorizontal;
        Logger.initLog(context);
        SDKCallbacks.mInf = infImpl;
        /* 保存游戏环境 */
        if (Global.gameContext == null) {
            Global.gameContext = context;
        }
        // The app id is resolved early so later callers like exitGame read the cached value; it is
        // resolved only while Global.appId is negative.
        getAppId();

        /* 初始化 用户服务器端保存的 登录类型 */
        if (Global.loginType == -1) {
            Global.loginType = PlaneBiz.getInstance().getLoginType();

        }
        // 初始化消息Handler
        getHandler(context);
        // Login and the parameter fetch run off the calling thread because both go to the network;
        // getAllParam runs only after fastLogin has returned on this same thread.
        new Thread() {
            public void run() {
                GPSDK.fastLogin();
                AllParamBiz.getInstance(Global.gameContext).getAllParam(getToken());
            }
        }.start();

        AdSDKApi.initAd(context);
        Payment.InitPay(context);
        getPacksList();
        // 获取AD page
        getAdPage();
        // The shortcut message is posted to the handler of Global.gameContext, which may be an
        // earlier Activity than context, because gameContext is set only once.
        getHandler((Activity) Global.gameContext).sendEmptyMessage(MSG_CREATE_SHORT_CUT);
    }

    public static int getAppId() {
        try {
            if(Global.appId < 0){
                // A non-numeric id raises an exception that is caught, so Global.appId stays
                // negative and the lookup is retried on the next call.
                Global.appId = Integer.valueOf(Utils.getAppId(AdSDKApi.GetContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Global.appId;
    }

    /**
     * *****************************************************************
     * ***************************用户相关*********************************
     **/

    /**
     * 获取用户NickName
     */
    public static String getNickName() {
        Logger.i("getNickNameT()");
        // 获取当前账号
        User account = Global.curAccount;
        if (account == null) {
            account = new UserBiz(Global.gameContext).getLastLoginRecord();
        }
        return account != null ? String.valueOf(account.nickname) : "";
    }

    /**
     * update user information
     */
    public static void updateUserInfo(String phone, String nickname, final String callback) {
        Logger.i("updateUserInfo");
        new Thread() {
            public void run() {
                String token = GPSDK.getToken();
                // 获取更新结果
                String retJson = new UserBiz(Global.gameContext).updateUser(nickname,
                        phone, token);
                // 更新 本地account的记录
                synLocalNickname(retJson, nickname);
                // 回传给C#
                UnityHelper.UnitySendMessage("SDKLinkUI", callback, retJson);
            }
        }.start();
    }

    /**
     * 同步本地记录
     *
     * @param nickname
     */
    private static void synLocalNickname(String serverData, String nickname) {
        try {
            JSONObject obj = new JSONObject(serverData);
            if (obj.has("status")) {
                int status = obj.getInt("status");
                // Only a positive server status updates the saved nickname; a missing status, a
                // zero or negative one, or unparsable JSON leaves the local record as it was.
                if (status > 0) {
                    // 获取当前账号
                    User account = Global.curAccount;
                    if (account == null) {
                        account = new UserBiz(Global.gameContext).getLastLoginRecord();
                    }
                    // 如果存在，则更新localRecord
                    if (account != null) {
                        account.nickname = nickname;
                        new UserBiz(Global.gameContext).saveLoginRecord(account);
                    }
                }
            }
        } catch (Exception e) {
            // 不处理
            e.printStackTrace();
        }
    }

    /**
     * 获取渠道id
     */
    public static String getChannelId() {
        Logger.i("getChannelId()");
        return Utils.getChannelId(Global.gameContext);
    }

    /**
     * 获取用户uid
     */
    public static String getUid() {
        try {
            // 获取当前账号
            User account = Global.curAccount;
            if (account == null) {
                account = new UserBiz(Global.gameContext).getLastLoginRecord();
            }

            return account != null ? String.valueOf(account.uid) : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Get CDkey
     */
    public static void getCDKey(final String cdkey) {
        Logger.i("getCDKeyT cdkey=" + cdkey);

        new Thread() {
            public void run() {
                String token = getToken();
                String ret = PlaneBiz.getInstance().getCDKey(token, cdkey);

                // 回传
                SDKCallbacks.onGotCDKey(ret);
            }
        }.start();
    }

    /**
     * Get CDkey
     */
    public static void getCDKeyWithCallback(final String cdkey, final String callbackObjectName) {
        Logger.i("getCDKeyWithCallback cdkey=" + cdkey);

        new Thread() {
            public void run() {

                String token = getToken();
                String ret = PlaneBiz.getInstance().getCDKey(token, cdkey);

                // 回传
                UnityHelper.UnitySendMessage(callbackObjectName, "OnResult", ret);
            }
        }.start();
    }

    public static String getToken() {
        return "";
    }
    /**
     * 获取广告页面
     */
    public static void getAdPage() {
        // 如果已经请求过则返回
        if (hasRequestedAdPage) {
            return;
        }
        hasRequestedAdPage = true;
        Logger.i("getAdPage()");

        // 检测网络连接
        if (!Sysgetter.isNetWorking()) {
            Logger.i("GameAd no net");
        } else {
            getHandler((Activity) Global.gameContext).sendEmptyMessage(MSG_SHOW_INIT_AD);
        }
        // The full page is shown whenever Global.isShowFullPage is set, whether or not the init ad
        // was sent for lack of network.
        if(Global.isShowFullPage) {
            getHandler((Activity) Global.gameContext).sendEmptyMessage(MSG_SHOW_FULL_PAGE);
        }
    }

    /**
     * 获取pack List数据
     */
    private static void getPacksList() {
        Logger.i("getPacksList");
        new Thread() {
            public void run() {
                SDKCallbacks.onGotPackListData(PlaneBiz.getInstance().getPacksList());
            }
        }.start();
    }


    /**
     * 上传排行榜数据
     */
    public static void uploadRankScoreT(final int score, final String callbackName) {
        Logger.i("uploadRankScoreT:" + score + " , " + callbackName);
        new Thread() {
            public void run() {
                String ret = PlaneBiz.getInstance().uploadRankScore(score);
                Logger.i("uploadRankScoreT result:" + ret);
                UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, ret);
            }
        }.start();
    }

    /**
     * 取排行榜数据
     */
    public static void getRanksDataT(final String callbackName) {
        Logger.i("getRanksDataT:" + callbackName);
        new Thread() {
            public void run() {
                String ret = PlaneBiz.getInstance().getRanksData();
                Logger.i("getRanksDataT result:" + ret);
                UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, ret);
            }
        }.start();
    }

    /**
     * 上传自己的排行榜数据
     */
    public static void uploadUserRankDataT(final String callbackName) {
        Logger.i("uploadUserRankDataT:" + callbackName);
        new Thread() {
            public void run() {
                String ret = PlaneBiz.getInstance().uploadUserRankData();
                Logger.i("uploadUserRankDataT result:" + ret);
                UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, ret);
            }
        }.start();
    }

    /**
     * 取动态配置数据
     */
    public static void getDynamicChargeConfig(final String callObjectName) {
        Logger.i("getDynamicChargeConfig:" + callObjectName);
        new Thread() {
            public void run() {
                String ret = PlaneBiz.getInstance().getDynamicChargeConfig();
                Logger.i("getDynamicChargeConfig result:" + ret);
                UnityHelper.UnitySendMessage(callObjectName, "OnResult", ret);
            }
        }.start();
    }

    /**
     * 退出游戏
     */
    private static void showExitGame(OnExitGameListener listener) {
        Logger.i("showExitGame");
        mListener = listener;
        Message msg = new Message();
        msg.what = MSG_SHOW_EXIT;
        getHandler((Activity) Global.gameContext).sendMessage(msg);
    }

    /**
     * 显示邮箱
     */
    public static void showMailDialog(MailCloseListener listener) {
        SDKCallbacks.mMailListener = listener;
        Message msg = new Message();
        msg.what = MSG_SHOW_MAIL;
        getHandler((Activity) Global.gameContext).sendMessage(msg);
    }

    /**
     * 获取未读邮件数目
     */
    public static int getNeverReadMailNum() {
        Logger.i("getNeverReadMailNum");
        return MailBiz.getInstance().getNeverReadMailNum();
    }

    /**
     * 显示toast
     */
    public static void showToastT(String strToast) {
        Logger.i("showToastT " + strToast);
        Message msg = new Message();
        msg.obj = strToast;
        msg.what = MSG_SHOW_TOAST;
        getHandler((Activity) Global.gameContext).sendMessage(msg);
    }

    /**
     * @deprecated 检测Json
     */
    @Deprecated
    public static String getLogInit() {
        if (!"".equals(Constants.logInitJson)) {
            return Constants.logInitJson;
        } else {
            return PlaneBiz.getInstance().getLogInit();
        }
    }

    public static Protocol<User> fastLogin() {
        Protocol<User> ret = null;
        // A login attempt runs only when no other is in progress, and while online at most 3
        // attempts are counted: tryLoginTimes rises only when the network is up, so offline
        // attempts are never limited by the counter. With 3 online attempts done, the first clause
        // still passes when offline, but the "<= 3" check keeps the count from growing past 3.
        if ((!Sysgetter.isNetWorking() || tryLoginTimes < 3) && tryLoginTimes <= 3 && !isLoging) {
            // isLoging is set before the context check; if checkIsInit() fails it stays true, so
            // every later call returns null without trying again.
            isLoging = true;
            // 如果未初始化则返回
            if (checkIsInit()) {
                // 尝试登录3次
                if (Sysgetter.isNetWorking()) {
                    tryLoginTimes++;
                }

                ret = new UserBiz(Global.gameContext).fastLogin();
                // The flag is reset only after UserBiz.fastLogin() returns normally; an exception
                // thrown from it leaves isLoging true and stops further logins.
                isLoging = false;
            }
        }
        return ret;
    }

    /**
     * 检测初始化
     *
     * @return
     */
    private static boolean checkIsInit() {
        if (Global.gameContext == null) {
            return false;
        }
        return true;
    }

    public static void showDialog(String desc) {

        new ShowInfoDialog(Global.gameContext, desc).show();
    }

    public static void sendUrlLog(final String url, int status) {
        if (!Sysgetter.isNetWorking()) {
            return;
        }
        // URLs containing "addIosLog" are not reported, and nothing is reported while offline.
        if (!url.contains("addIosLog")) {
            Analystics.Send("UrlCheck", url, String.valueOf(status));
        }
    }


    /**
     * Login in FB
     *
     * @param objectname
     */
    public static void loginFBWithCallback(final String objectname) {
        _Callback callback = new _Callback() {
            @Override
            public void OnResult(Object obj) {
                FacebookShareManager.FBUser user = (FacebookShareManager.FBUser) obj;
                if (user != null) {
                    UnityHelper.UnitySendMessage(objectname, "OnResult",
                            user.toString());
                    AdLogManager.sendNotAdLog("fb_login", 1, "1");
                } else {
                    UnityHelper.UnitySendMessage(objectname, "OnResult", "");
                    AdLogManager.sendNotAdLog("fb_login", 1, "0");
                }
            }
        };
        FacebookShareManager.Login(callback);
    }

    /**
     * Get FB Friends
     *
     * @param callbackName
     */
    public static void getFBFriends(String callbackName) {
        FacebookShareManager.GetFirends(callbackName);
    }

    /**
     * 发送图片给好友
     *
     * @param imagePath
     */
    public static void sendImageMessageToFB(String imagePath) {
        FacebookShareManager.SendMessage(imagePath);
    }

    public static void uploadScoreToFBWithCallback(final String objectname, int score) {
    }

    public static void getFacebookFriendsScoreWithCallback(final String objectname) {
    }

    public static void jumpToFBPage(String url) {
        // A group link sets the SDKMainActivity flag and sends the join event before the page is
        // opened.
        if (url.contains("/groups/")) {
            SDKMainActivity.isJumpToFBGroup = true;
            FirebaseAnalystics.Send("JoinFBGrop", "Jump");
        }
        FacebookShareManager.jumpToFBPage(url);
    }

    public static boolean isInstallFB() {
        return Tools.isInstall(AdSDKApi.GetContext(),"com.facebook.katana");
    }

    /**
     * 发送游戏请求
     *
     * @param objectname 回调对象名字
     * @param message    消息
     */
    public static void sendGameRequest(final String objectname, String message) {
        OnShareResult callback = new OnShareResult() {
            @Override
            public void OnSuccess(Object obj) {
                //成功回调
                UnityHelper.UnitySendMessage(objectname, "OnResult", "1");
            }

            @Override
            public void OnFailed(Object obj) {
                //失败回调
                UnityHelper.UnitySendMessage(objectname, "OnResult", "0");
            }
        };
        FacebookShareManager.sendGameRequest(message, callback);
    }

    public static void sendJoinGroupPageShow() {
        FirebaseAnalystics.Send("JoinFBGrop", "Show");
    }

    /**
     * 分享
     *
     * @param objectname
     */
    public static void shareFBWithCallback(final String objectname, final boolean slient, String imagePath) {
        OnShareResult callback = new OnShareResult() {
            @Override
            public void OnSuccess(Object obj) {
                //成功回调
                UnityHelper.UnitySendMessage(objectname, "OnResult", "1");
                // The second log argument marks a silent share as 1 and a normal share as 0.
                AdLogManager.sendNotAdLog("fb_share", slient?1:0, "1");
                FirebaseAnalystics.Send("fb_share", "success");
            }

            @Override
            public void OnFailed(Object obj) {
                //失败回调
                UnityHelper.UnitySendMessage(objectname, "OnResult", "0");
                AdLogManager.sendNotAdLog("fb_share", slient?1:0, "0");
                // obj must be non-null here, since its text is sent as the failure reason.
                FirebaseAnalystics.Send("fb_share", obj.toString());
            }
        };
        if (slient) {
            ShareFBSlient(callback, imagePath);
        } else {
            shareFB(callback, imagePath);
        }
    }

    public static void sendFBValueEvent(String eventName, double value ) {
        FacebookShareManager.sendFBValueEvent(eventName, value);
    }
    public static void sendFBEvent(String eventName, String jsonData) {
        FacebookShareManager.sendEvent(eventName, jsonData);
    }

    public static void shareFB(OnShareResult callback, String imagePath) {
        FacebookShareManager.share(imagePath, callback);
    }

    public static void ShareFBSlient(OnShareResult callback, String imagePath) {
        // The content the share dialog would show, sent through the share API without a dialog.
        ShareContent content = FacebookShareManager.getShareContent(imagePath);
        if (content == null) {
            callback.OnFailed("fail");
        } else {
            ShareApi.share(content, FacebookShareManager.getShareCallback(callback));
        }
    }

    public static void shareTwitterWithCallback(final String objectname, String title, String imagePath) {
    }

    public static void shareTwitter(OnShareResult callback, String title, String imagePath) {
    }

    /**
     * 退出游戏
     */
    public static void exitGame() {
        LogCache.flush();
        // 测试环境下发送通知
        if (Utils.isTester() && getAppId() == 5000) {
            Tools.sendNotification("欢迎下次继续游戏", "点击进入游戏继续您的旅程！", null);
        }
        Handler mEventHandler = getHandler((Activity) Global.gameContext);
        //构建一个Runable
        Runnable run = new Runnable() {
            public void run() {
                ExitPushManager.getInstance().exitGame();
            }
        };
        // The exit flow runs on the main looper of the game Activity, not on the caller's thread.
        mEventHandler.post(run);
    }


    private static String helpstr = "";
    private static String aboutstr = "";

    /**
     * The whole helpabout asset is read in one call, sized by available(); the result is null if
     * the asset cannot be opened.
     */
    private static String gethelpabout() {
        String result = null;
        try {
            InputStream is = AdSDKApi.GetContext().getAssets().open("helpabout");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The help text is the part between "help=" and the first "about="; for "help=Xabout=Yend" it
     * is "X". The asset is read three times per call, and a missing marker or missing asset throws
     * here.
     */
    public static String gethelpstr() {
        if (TextUtils.isEmpty(helpstr)) {
            int indexOfHelp = gethelpabout().indexOf("help=");
            int indexOfAbout = gethelpabout().indexOf("about=");
            helpstr = gethelpabout().substring(indexOfHelp + 5, indexOfAbout);
        }
        return helpstr;
    }

    /**
     * The about text is the part between "about=" and the last "end"; for "help=Xabout=Yend" it
     * is "Y".
     */
    public static String getaboutstr() {
        if (TextUtils.isEmpty(aboutstr)) {
            int indexOfAbout = gethelpabout().indexOf("about=");
            int indexOfEnd = gethelpabout().lastIndexOf("end");
            aboutstr = gethelpabout().substring(indexOfAbout + 6, indexOfEnd);
        }
        return aboutstr;
    }

    /*
     * 记录被投诉次数
     */
    public static void showActivityDialog() {
        // The stored counter is raised by one on each call, before the dialog is shown on the UI
        // thread.
        final int times = DataCenter.GetIntFromSp("_complaint_times", 0);
        FirebaseAnalystics.Send("GP_COMMONT_Complaint", "");
        DataCenter.SetIntToSp("_complaint_times", times + 1);
        AdSDKApi.GetContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ComplaintDialog(AdSDKApi.GetContext()).show();
            }
        });
    }

    public static void jumpToGP() {
        final int times = DataCenter.GetIntFromSp("_goto_gp_times", 0);
        FirebaseAnalystics.Send("GP_COMMNOT_JumpGp", "");
        DataCenter.SetIntToSp("_goto_gp_times", times + 1);
        // The store link uses this app's own package name and is opened with the Play Store
        // package as the target.
        Uri uri = Uri.parse("market://details?id=" + AdSDKApi.GetContext().getPackageName());
        Tools.startIntent(AdSDKApi.GetContext(), uri, "com.android.vending");
    }

    /**
     * 将当前应用信息(名称|包名|pid)记录到listeners.txt
     */
    public static void addMemListener() {
        BufferedReader br = null;
        FileReader fread = null;

        String packName = AdSDKApi.GetContext().getPackageName();
        String appName = "";
        File file = null;

        ArrayList<String> strlist = new ArrayList<String>();

        try {
            //获取appname
            Logger.e("addMemListener");

            PackageManager m = AdSDKApi.GetContext().getPackageManager();
            ApplicationInfo app = m.getApplicationInfo(packName, 0);
            appName = app.loadLabel(m).toString();

            String fileDirs = Sysgetter.getSDCardPathOnly(".joym/");
            //获取文件夹路径
            File fileDir = new File(fileDirs);
            //判断是否存在
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            //获取文件路径
            String listenersPath = fileDirs + "listeners" + ".txt";
            // file is set before any read, so the write below runs even if reading failed; if the
            // failure came before this line, file is null and the writer throws, which is caught.
            file = new File(listenersPath);
            boolean bExist = false;
            //判断是否存在这个文件，不存在则创建
            if (!file.exists()) {
                file.createNewFile();
            } else {
                //读取文件信息
                fread = new FileReader(file);
                br = new BufferedReader(fread);
                String readString = br.readLine();
                //这个bExist判断文件中是否已经有当前包名的信息
                while (readString != null) {

                    if (readString.contains(packName)) {
                        bExist = true;
                        String[] strs = readString.split("\\|");
                        strs[2] = android.os.Process.myPid() + "";
                        readString = TextUtils.join("|", strs);
                    }

                    strlist.add(readString);

                    readString = br.readLine();

                }
            }
            if (!bExist) {
                // A line for this app is added only when no existing line mentions its package
                // name.
                strlist.add(appName + "|" + packName + "|" + android.os.Process.myPid());
            }

        } catch (Exception e) {
            Logger.e("addMemListener Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fread != null) {
                    fread.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        FileWriter fwrite = null;
        BufferedWriter bw = null;
        //保存文件操作
        try {
            //获取文件写的类
            fwrite = new FileWriter(file,false);
            //写进去的类
            bw = new BufferedWriter(fwrite);
            //逐行写入
            for (int i = 0; i < strlist.size(); i++) {
                bw.write(strlist.get(i));
                bw.newLine();
            }
            bw.flush();
        } catch (Exception ex) {
            Logger.e("addMemListener Exception:" + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fwrite != null) {
                    fwrite.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 创建定时推送任务
     *
     * @param title          推送标题
     * @param content        推送内容
     * @param sendTimeString 推送时间
     */
    public static void sendPushAtTime(final String title, final String content, String sendTimeString, final String callObjectName) {
        try {
            Logger.i("sendPushAtTime : title[" + title + "] content[" + content + "]at " + sendTimeString);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The time must match "yyyy-MM-dd HH:mm:ss", e.g. "2030-01-02 08:00:00"; a parse error
            // is caught and no push is sent and no callback is made.
            final Date time = sdf.parse(sendTimeString);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String ret = PlaneBiz.getInstance().sendFCMMessage(title, content, time);
                    Logger.i("sendPushAtTime result:" + ret);
                    // The Unity callback is made only when a callback object name is given.
                    if (!TextUtils.isEmpty(callObjectName)) {
                        // 推送设置后 unity回调
                        UnityHelper.UnitySendMessage(callObjectName, "OnResult", ret);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消指定Push
     *
     * @param ids 要取消的推送id
     */
    public static void delPush(String ids, final String callObjectName) {
        try {
            Logger.i("delPushAtTime : ids[" + ids + ", callObjectName" + callObjectName + "]");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String ret = PlaneBiz.getInstance().delPush(ids);
                    Logger.i("delPushAtTime result:" + ret);
                    if (!TextUtils.isEmpty(callObjectName)) {
                        // 推送取消后 unity回调
                        UnityHelper.UnitySendMessage(callObjectName, "OnResult", ret);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getRemoteStringParam(String key, String defaultValue) {
        return FirebaseRemoteConfigManager.getString(key, defaultValue);
    }

    public static boolean getRemoteBooleanParam(String key, boolean defaultValue) {
        return FirebaseRemoteConfigManager.getBoolean(key, defaultValue);
    }

    public static long getRemoteLongParam(String key, long defaultValue) {
        return FirebaseRemoteConfigManager.getLong(key, defaultValue);
    }

    public static double getRemoteDoubleParam(String key, double defaultValue) {
        return FirebaseRemoteConfigManager.getDouble(key, defaultValue);
    }

    //***************************************处理主线程消息***************************************//
    private static final HashMap<Activity, Handler> handlers = new HashMap();

    /**
     * One Handler per Activity, bound to that Activity's main looper so dialogs and toasts always
     * run on the UI thread. The map holds a strong reference to each Activity, and the map is not
     * synchronized although callers come from worker threads too.
     */
    public static Handler getHandler(final Activity act) {
        Handler mHandler = handlers.get(act);
        if (mHandler == null) {
            mHandler = new Handler(act.getMainLooper()) {

                public void handleMessage(Message msg) {
                    // MSG_SHOW_EXIT and MSG_CREATE_SHORT_CUT have no case here, so those messages
                    // are dropped by this handler.
                    switch (msg.what) {
                        case MSG_SHOW_MAIL:
                            new MailDialog(Global.gameContext).show();
                            break;
                        case MSG_SHOW_INIT_AD:
                            GameAdBiz.getInstance(Global.gameContext).showInitAd();
                            break;
                        case MSG_SHOW_FULL_PAGE:
                            new FullDialog(Global.gameContext).show();
                            break;
                        case MSG_SHOW_TOAST:
                            // msg.obj must be non-null; showToastT puts the string there and a
                            // null string would throw here on the UI thread.
                            Toast.makeText(Global.gameContext,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            handlers.put(act, mHandler);
        }

        return mHandler;
    }
}
