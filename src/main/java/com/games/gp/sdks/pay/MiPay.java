/*
 * Routes one-off purchases through MiCommplatform's overseas Xsolla pay. dealInit initializes the
 * platform from two config keys; dealBuy makes sure an account is logged in and then posts
 * MSG_DO_PAY_LOGIC, which OnHandlerMessage turns into a payMi call that reports to the BuyInfo's
 * callback. Subscriptions, upgrades and multi-month checks are answered with a "no impl" failure.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.OnResultListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnXsollaPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiXsollaBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiXsollaResponseInfo;

import java.util.List;
import java.util.Random;

public class MiPay extends PayBase {
	
	@Override
	protected void dealInit(Activity activity) {
		Logger.e("MiPay dealInit");
		String miAppId = DataCenter.GetStringFromConfig("miPayAppId", "");
		String miAppKey = DataCenter.GetStringFromConfig("miAppKey", "");
		// If either key is empty, the platform is not initialized and nothing is logged.
		if (!TextUtils.isEmpty(miAppId) && !TextUtils.isEmpty(miAppKey)) {
			initMi(activity, miAppId, miAppKey);
		}
	}

	@Override
	protected void dealBuy(final BuyInfo data) {
		// Subscriptions are refused before any login is tried.
		if(data.isMonth) {
			if(data.callback != null) {
				data.callback.OnFail(data.chargeId, "no impl");
			}
		} else {
			if(MiCommplatform.getInstance().getAccountInfo() == null) {
				// Without an account the pay step waits for login; only a successful login posts
				// it, and a failed login calls nothing on the buy callback.
				login(AdSDKApi.GetContext(), new OnResultListener() {
					@Override
					public void OnResult(boolean success, Object obj) {
						if(success) {
							Message msg = new Message();
							msg.what = MSG_DO_PAY_LOGIC;
							msg.obj = data;
							SendMessage(msg);
						}
					}
				});
			} else {
				Message msg = new Message();
				msg.what = MSG_DO_PAY_LOGIC;
				msg.obj = data;
				SendMessage(msg);
			}
		}
	}
	
	private void dealBuyLogic(final BuyInfo data) {
		payMi(AdSDKApi.GetContext(), data.chargeId, data.chargeName, data.chargePrice, data.callback);
	}

	@Override
	public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	protected void doCheckMulMonthValidate(List<BuyInfo> infos,PayCallback callback) {
		if(callback != null) {
			callback.OnFail("", "no impl");
		}
	}

	public void login(Activity ctx, final OnResultListener _listener) {
		// 初始化相关登录回调。
		OnLoginProcessListener Milistener = new OnLoginProcessListener() {
			public void finishLoginProcess(int code, MiAccountInfo accountInfo, int accountType) {
				Log.e("Unity", "finishLoginProcess");
				Log.e("Unity", "code = " + code);
				Log.e("Unity", "accountType = " + accountType);
				// Code 0 is the only success; both branches pass accountInfo to the listener, and
				// only the success branch reads uid and session from it.
				if (code == 0) {// 登录成功
					String Uid = accountInfo.getUid();
					String Session = accountInfo.getSessionId();

					Log.e("Unity", "uid= " + Uid);
					Log.e("Unity", "session= " + Session);

					if (_listener != null) {
						_listener.OnResult(true, accountInfo);
					}
				} else {
					Log.e("Unity", "login fail");
					if (_listener != null) {
						_listener.OnResult(false, accountInfo);
					}
				}
			}
		};

		MiCommplatform.getInstance().miOverseasLogin(ctx, Milistener,0);
	}

	private static void initMi(Context mcon, String appid, String appkey) {
		// 初始化SDK需要的信息
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(appid); // 用户的Appid
		appInfo.setAppKey(appkey); // 用户的AppKey
		// 初始化SDK
		MiCommplatform.Init(mcon, appInfo);
	}

	private static void payMi(Activity act, String ProductCode, String DisplayName, String Price, final PayCallback _listener) {
		MiXsollaBuyInfo miXsollaBuyInfo = new MiXsollaBuyInfo();
		miXsollaBuyInfo.setProductCode(ProductCode); // 商品编码
		miXsollaBuyInfo.setDisplayName(DisplayName); // 商品名称
		miXsollaBuyInfo.setFeeValue(Price); // 商品价格

		// The company config value goes with each order as its CP user info.
		String cmp = DataCenter.GetStringFromConfig("company","");

		miXsollaBuyInfo.setCpUserInfo(cmp);// 用户信息
		Logger.e("cmp = " + cmp);
		Logger.e("ProductCode = " + ProductCode);
		Logger.e("DisplayName = " + DisplayName);
		Logger.e("Price = " + Price);
		miXsollaBuyInfo.setQuantity("1");// 购买数量

		// Each order gets a new 11-character id from getRandomString.
		miXsollaBuyInfo.setCpOrderId(getRandomString(11));// 自生订单号

		MiCommplatform.getInstance().miOverseasXsollaPay(act, miXsollaBuyInfo, new OnXsollaPayProcessListener() {
			@Override
			public void finishXsollaPayProcess(MiXsollaResponseInfo rsp) {
				// Only response code 200 counts as paid; any other code fails with the response
				// message, and both paths report ProductCode as the charge id.
				if (200 == rsp.getCode()) {
					// 支付成功
					Log.e("Unity", "成功");
					if (_listener != null) {
						_listener.OnSuccess(ProductCode);
					}
				} else {
					Log.e("Unity", "失败：" + rsp.getMsg());
					if (_listener != null) {
						_listener.OnFail(ProductCode, rsp.getMsg());
					}
				}
			}
		});
	}

	@Override
	protected void doUpgradeMonthCharge(BuyInfo oldData, BuyInfo newData, PayCallback callback) {
		if(callback != null) {
			callback.OnFail(newData.chargeId, "no impl");
		}
	}
	
	
    /**
     * Each of the length characters is picked independently from the 36 lowercase letters and
     * digits, so length 11 gives one of 36^11 strings; length 0 returns an empty string.
     */
    private static String getRandomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
	
	/**
	 * Local code for the deferred pay step; it must differ from PayBase's codes (0x9001 to 0x9006)
	 * because both sets are dispatched from the same handler.
	 */
	private static final int MSG_DO_PAY_LOGIC = 2439;

	@Override
	protected void OnHandlerMessage(Message msg) {
		// The super call must come first so PayBase's init, buy, upgrade and check messages still
		// reach their handlers.
		super.OnHandlerMessage(msg);
		switch(msg.what){
		case MSG_DO_PAY_LOGIC:
			dealBuyLogic((BuyInfo)msg.obj);
			break;
		}
	}
}
