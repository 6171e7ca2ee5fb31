/*
 * Wraps the Facebook SDK for the game. It covers link and photo sharing, app event logging, login
 * with a cached profile, the friends list through the Graph API, game requests, Messenger image
 * sharing and opening a URL in the Facebook app. Init must run first: it stores the Activity that
 * sharing and login use, and it returns the listener that forwards activity results to the pending
 * CallbackManagers. mFbCB is created lazily and shared by sharing and login, while mGameRequest is
 * created for each game request. The listener nulls both after forwarding, so the next operation
 * starts with a fresh manager. Results go back through OnShareResult, _Callback, or a Unity object
 * name.
 */
package com.games.gp.sdks.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.games.gp.sdks.ActivityResultData;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShareManager {


    /**
     * getShareContent reads the package name from this, and login and the share dialog use it, so
     * these fail if Init has not run.
     */
    private static Activity mActivity; //app 主 activity

    /**
     * The share dialog registers its callback under this request code.
     */
    private static final int SHARE_REQUEST_CODE = 8901; //分享请求编码

    /**
     * Passed to MessengerUtils.shareToMessenger as its request code.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 8911;

    // start 分享用
    private static CallbackManager mFbCB = null;
    /**
     * Created anew by each game request, and nulled by that request's dialog callback or after the
     * Init listener forwards a result to it.
     */
    private static CallbackManager mGameRequest = null;

    /**
     * Built again on each share from that caller's OnShareResult, so each share reports to its own
     * callback.
     */
    private static FacebookCallback<Sharer.Result> facebookCallback = null;
    // end 分享用

    //初始化
    public static OnResultListener Init(Activity app) {
        // The Activity is stored even when the Facebook SDK class is absent; in that case the
        // caller gets null and no listener.
        mActivity = app;
        try {
            Class.forName("com.facebook.FacebookSdk");
        } catch (Exception e) {
            Logger.d("当前sdk不支持facebook分享");
            return null;
        }
        return new OnResultListener() {
            @Override
            public void OnResult(boolean ret, Object data) {
                // The game-request manager is fed first, then the shared one. Each is nulled after
                // use, so a result is never delivered twice to the same manager.
                if (data != null && (data instanceof ActivityResultData)) {
                    ActivityResultData _data = (ActivityResultData) data;
                    if (_data != null) {
                        if (mGameRequest != null) {
                            mGameRequest.onActivityResult(_data.requestCode, _data.resultCode, _data.intent);
                            mGameRequest = null;
                        }
                        if (mFbCB != null) {
                            mFbCB.onActivityResult(_data.requestCode, _data.resultCode, _data.intent);
                            mFbCB = null;
                        }
                    }
                }
            }
        };
    }

    //----------------------------fb event log---------------------------------
    private static AppEventsLogger mFBLogger = null; //facebook 事件记录器

    /**
     * Built once, on first use, with AdSDKApi.GetContext() rather than the stored Activity.
     */
    private static AppEventsLogger getFBLogger() {
        if (mFBLogger == null) {
            mFBLogger = AppEventsLogger.newLogger(AdSDKApi.GetContext());
        }
        return mFBLogger;
    }

    public static void logPurchaseEvent(final float price) {
        // Zero and negative prices are dropped, and the currency is always USD. A price of 0.99f,
        // for example, is logged as BigDecimal.valueOf(0.99f).
        if (price <= 0) return;
        try {
            getFBLogger().logPurchase(BigDecimal.valueOf(price), Currency.getInstance("USD"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other logging methods, this one has no try/catch, so any exception from the
     * logger reaches the caller.
     */
    public static void logSubscribeEvent(final String orderId, final double price) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_order_id", orderId);
        parameters.putString("fb_currency", "USD");
        getFBLogger().logEvent("Subscribe", price, parameters);
    }

    public static void sendFBValueEvent(final String eventName, final double value) {
        try {
            Logger.i("sendFBValueEvent:" + eventName + " ==> " + value);
            getFBLogger().logEvent(eventName, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEvent(final String eventName, final String json) {
        Logger.i("sendEvent:" + eventName + " ==> " + json);
        // A null or empty json logs the bare event with no parameters.
        if (TextUtils.isEmpty(json)) {
            try {
                getFBLogger().logEvent(eventName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Bundle parameters = new Bundle();
            try {
                JSONObject jo = new JSONObject(json);
                // Every value is turned into a string. For example, {"level":3} gives the
                // parameter "level" = "3". If the JSON is invalid, the event is still logged, with
                // an empty bundle.
                Iterator<String> it = jo.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    parameters.putString(key, jo.optString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                getFBLogger().logEvent(eventName, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //分享图片
    public static void share(String imgPath, final OnShareResult callback) {
        try {
            // Without the SDK class, the caller gets OnFailed("fail") and nothing is shown.
            Class.forName("com.facebook.FacebookSdk");
        } catch (Exception e) {
            Logger.d("当前sdk不支持facebook分享");
            if (callback != null) {
                callback.OnFailed("fail");
            }
            return;
        }
        Logger.i("imagePath:" + imgPath);

        try {
            // The SDK is initialised lazily with the stored Activity, and any error from it is
            // ignored.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(mActivity, 1, new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        Logger.e("onInitialized");
                    }
                });
            }
        } catch (Exception e) {
        }

        facebookCallback = getShareCallback(callback);

        ShareContent content = getShareContent(imgPath);
        // A null content means the dialog cannot show that type, which is reported as "fail".
        if (content != null) {
            ShareDialog dialog = new ShareDialog(mActivity);
            // The result comes back through getFbCallback's shared manager, which the Init
            // listener feeds and then clears.
            dialog.registerCallback(getFbCallback(), facebookCallback, SHARE_REQUEST_CODE);
            dialog.show(content);
        } else {
            if (callback != null) {
                callback.OnFailed("fail");
            }
        }

    }

    /**
     * Reports the end of a share: OnSuccess(""), OnFailed("cancel") or OnFailed("fail").
     */
    public static FacebookCallback<Sharer.Result> getShareCallback(final OnShareResult callback) {
        // With a null callback, all three outcomes are only logged.
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.e("Unity", "onCancel");
                if (callback != null) {
                    callback.OnFailed("cancel");

                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("Unity", "onError " + error.getMessage());
                if (callback != null) {
                    callback.OnFailed("fail");
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("Unity", "onSuccess");
                if (callback != null) {
                    callback.OnSuccess("");
                }
            }
        };
    }

    /**
     * Empty path shares the store link; the literal "dynmic" shares a server page with a
     * timestamp so each share URL differs; anything else is treated as a local image file.
     * Null when the share dialog cannot show that content type.
     */
    public static ShareContent getShareContent(String imgPath) {
        ShareContent content = null;
        if (TextUtils.isEmpty(imgPath) || "dynmic".equals(imgPath)) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                if (TextUtils.isEmpty(imgPath)) {
                    //地址为空使用商店地址
                    String googlePlayUrl = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
                    // Appends a referrer whose value is the URL-encoded form of utm_source=FB.
                    googlePlayUrl += "&referrer=utm_source%3DFB";

                    content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(googlePlayUrl))
                            .setQuote("Top 10 New Games,Free Download today!")
                            .build();
                } else {
                    // The link carries the app id from GPSDK and the current time in milliseconds.
                    String siteUrl = "http://api.gameshare.example/Fbshare?app_id=" + GPSDK.getAppId() + "&time=" + System.currentTimeMillis();
                    content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(siteUrl))
                            .build();
                }
            }
        } else {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                if (!imgPath.startsWith("file")) {
                    imgPath = "file://" + imgPath;
                }
                SharePhoto photo = new SharePhoto.Builder()
                        .setImageUrl(Uri.parse(imgPath))
                        .build();
                content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                Logger.d(imgPath);
            }
        }
        return content;
    }

    /**
     * Login and sharing share this manager; it is created on demand because the Init listener
     * nulls it after each result.
     */
    private static CallbackManager getFbCallback() {
        if (mFbCB == null) mFbCB = CallbackManager.Factory.create();
        return mFbCB;
    }

    /**
     * Set to true once any login grants "publish_actions"; the shown code never sets it back to
     * false.
     */
    private static boolean isGrantedFacebookPublishActions = false; //是否获取到了 分享授权
    /**
     * Filled after the first successful profile fetch; once set, login returns it without asking
     * Graph again.
     */
    private static FBUser selfInfo; //自己的信息

    /**
     * Logs each granted permission before checking for "publish_actions".
     */
    private static void checkPublishPermissionGranted(final Set<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return;
        }
        for (String p : permissions) {
            Logger.d(p);
        }
        if (permissions.contains("publish_actions")) {
            isGrantedFacebookPublishActions = true;
        }
    }

    private static boolean getIsLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logged in means a current token exists and has not expired.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        return isLoggedIn;
    }

    public static void SendMessage(final String file) {
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(Uri.parse("file://" + file), "image/*")
                        .setMetaData("{ \"image\" : \"tree\" }")
                        .build();
        boolean mPicking = false;
        if (mPicking) {
            MessengerUtils.finishShareToMessenger(AdSDKApi.GetContext(),
                    shareToMessengerParams);
        } else {
            MessengerUtils.shareToMessenger(
                    AdSDKApi.GetContext(),
                    REQUEST_CODE_SHARE_TO_MESSENGER,
                    shareToMessengerParams);
        }
    }

    /**
     * Unity receives "" when the friends request failed, and otherwise a JSON array of each
     * friend's raw Graph object.
     */
    public static void GetFirends(final String callback) {
        TryGetFirends(new _Callback() {
            @Override
            public void OnResult(Object data) {
                ArrayList<FBUser> result = (ArrayList<FBUser>) data;
                if (result == null) {
                    UnityHelper.UnitySendMessage(callback, "OnResult", "");
                } else {
                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < result.size(); i++) {
                        arr.put(result.get(i).rawData);

                    }
                    UnityHelper.UnitySendMessage(callback, "OnResult", arr.toString());
                }
            }
        });
    }

    private static void TryGetFirends(final _Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        // The request uses the current access token and runs asynchronously; the callback fires
        // when the response arrives.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends", parameters,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // An error answer has no "data" array and is passed on as null.
                JSONObject json = response == null ? null : response.getJSONObject();
                JSONArray data = json == null ? null : json.optJSONArray("data");
                ArrayList<FBUser> friends = null;
                if (data != null) {
                    friends = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        FBUser user = new FBUser();
                        user.Init(data.optJSONObject(i));
                        friends.add(user);
                    }
                }
                callback.OnResult(friends);
            }
        }).executeAsync();
    }

    /**
     * user is used as the Graph path. A null response gives "" (a String), an answer without "id"
     * gives null, and otherwise the JSON object is passed on.
     */
    private static void getUserInfoLogic(String user, final _Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        GraphRequest.Callback cb = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.OnResult("");
                    } else {
                        JSONObject json = response.getJSONObject();
                        Logger.e("getRawResponse=" + response.getRawResponse());
                        if (json != null && !json.has("id")) {
                            json = null;
                        }

                        callback.OnResult(json);
                    }
                }
            }
        };
        new GraphRequest(AccessToken.getCurrentAccessToken(), user, parameters,
                HttpMethod.GET, cb).executeAsync();

    }

    public static void Login(final _Callback callback) {
        TryLogin(callback);
    }

    private static void TryLogin(final _Callback callback) {
        // The native Facebook app is used for login when it is installed, with a web fallback;
        // otherwise login runs in a web view.
        if (Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana")) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        } else {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        }
        if (!getIsLoggedIn()) {
            // The login result arrives through the shared manager that the Init listener feeds.
            LoginManager.getInstance().registerCallback(getFbCallback(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.e("Unity", "login onSuccess");
                    checkPublishPermissionGranted(loginResult.getRecentlyGrantedPermissions());
                    // The profile is fetched once; if the fetch gives null, selfInfo stays null
                    // and the caller gets null.
                    if (selfInfo == null) {
                        getUserInfoLogic(AccessToken.getCurrentAccessToken().getUserId(), new _Callback() {
                            @Override
                            public void OnResult(Object data) {
                                if (data != null) {
                                    selfInfo = new FBUser();
                                    selfInfo.Init((JSONObject) data);
                                }
                                if (callback != null) {
                                    callback.OnResult(selfInfo);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.OnResult(selfInfo);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("Unity", "login Cancel");
                    if (callback != null) {
                        // Cancel and error both give the caller null, as a failed profile fetch
                        // does.
                        callback.OnResult(null);
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.e("Unity", "login " + exception.getMessage());
                    if (callback != null) {
                        callback.OnResult(null);
                    }
                }
            });
            // Only the public_profile read permission is requested.
            ArrayList<String> permissionNeeds = new ArrayList<>();
            permissionNeeds.add("public_profile");

            LoginManager.getInstance().logInWithReadPermissions(mActivity, permissionNeeds);
        } else {
            // When already logged in, no dialog is shown; the cached profile is returned, or it is
            // fetched once.
            if (selfInfo == null) {
                getUserInfoLogic(AccessToken.getCurrentAccessToken().getUserId(), new _Callback() {
                    @Override
                    public void OnResult(Object data) {
                        if (data != null) {
                            selfInfo = new FBUser();
                            selfInfo.Init((JSONObject) data);
                        }
                        if (callback != null) {
                            callback.OnResult(selfInfo);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.OnResult(selfInfo);
                }
            }
        }

    }

    /**
     * Holds a profile or friend built from a Graph user object, keeping the raw JSON alongside the
     * parsed fields.
     */
    public static class FBUser {
        public JSONObject rawData; //原始Json
        public String id;   //id
        public String name; //名字
        public String avatar;   //头像
        public String gender; //性别
        public String locale;



        /**
         * Missing fields become "". The avatar is read from picture.data.url and stays null if any
         * part of that path is missing.
         */
        public void Init(final JSONObject json) {
            rawData = json;
            id = json.optString("id", "");
            name = json.optString("name", "");
            gender = json.optString("gender", "");
            locale = json.optString("locale", "");
            if (json.has("picture")) {
                try {
                    avatar = json.getJSONObject("picture").getJSONObject("data").getString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String toString() {
            // The avatar is written under the key "icon". With org.json, a null field leaves its
            // key out of the output.
            JSONObject ret = new JSONObject();
            try {
                ret.put("id", id);
                ret.put("name", name);
                ret.put("gender", gender);
                ret.put("locale", locale);
                ret.put("icon", avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret.toString();
        }
    }

    public static void jumpToFBPage(final String url){
        try{
            Activity act = AdSDKApi.GetContext();
            // The URL is opened only in the Facebook app; when the app is not installed, nothing
            // happens.
            if(Tools.isInstall(act,"com.facebook.katana")){
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setPackage("com.facebook.katana");
                intent.setData(Uri.parse(url));
                act.startActivity(intent);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendGameRequest(final String message, final OnShareResult callback) {
        // Login runs first; if the user is still not logged in afterwards no dialog is shown and
        // the callback gets OnFailed("fail").
        TryLogin(new _Callback() {
            @Override
            public void OnResult(Object data) {
                if (getIsLoggedIn()) {
                    // A fresh manager for each request; the Init listener forwards the dialog's
                    // result to it.
                    mGameRequest = CallbackManager.Factory.create();
                    GameRequestDialog requestDialog = new GameRequestDialog(AdSDKApi.GetContext());
                    requestDialog.registerCallback(mGameRequest, new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            mGameRequest = null;
                            Logger.e("sendGameRequest onSuccess");
                            Logger.e("sendGameRequest onSuccess requestId=" + result.getRequestId());
                            List<String> friends = result.getRequestRecipients();
                            if (friends != null) {
                                for (int i = 0; i < friends.size(); i++) {
                                    Logger.e("sendGameRequest onSuccess recipients>>" + friends.get(i));
                                }
                            }
                            if (callback != null) {
                                // Success reports the number of recipients, or 0 when the SDK
                                // gives no list.
                                callback.OnSuccess(friends != null ? friends.size() : 0);
                            }
                        }

                        @Override
                        public void onCancel() {
                            mGameRequest = null;
                            Logger.e("sendGameRequest onCancel");
                            if (callback != null) {
                                callback.OnFailed("cancel");
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            mGameRequest = null;
                            Logger.e("sendGameRequest onError:" + error.getMessage());
                            if (callback != null) {
                                // Errors are reported as "error" here, whereas sharing reports
                                // them as "fail".
                                callback.OnFailed("error");
                            }
                        }
                    });
                    GameRequestContent content = new GameRequestContent.Builder()
                            .setMessage(message)
                            .build();
                    requestDialog.show(content);
                } else if (callback != null) {
                    callback.OnFailed("fail");
                }
            }
        });
    }
}
