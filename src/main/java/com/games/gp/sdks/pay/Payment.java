/*
 * Keeps a static registry of payment back ends keyed by a type string ("gp", plus "mi" when
 * DataCenter.hasMiPay()), and routes JSON requests from Unity to the right one. InitPay must run
 * first: until then every lookup returns null and every request is answered with a failure. Each
 * entry point parses the JSON into BuyInfo objects and picks the back end from the payType of the
 * (first) item. It wraps the Unity object name in a PayCallback or _Callback that answers through
 * UnityHelper.UnitySendMessage with "OnSuccess" or "OnFail". The class also holds a
 * chargeId-to-JSON detail cache and product id arrays that setProducts stores for package code to
 * read.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment {
    /**
     * Filled only by InitPay; the key is the "type" field of the request JSON, which defaults to
     * "gp" when absent.
     */
    private static HashMap<String, PayBase> payLogics = new HashMap<>();
    /**
     * Both product arrays stay null until setProducts runs, and the getters hand back the stored
     * references.
     */
    private static String[] mAllNormalProducts = null;
    private static String[] mAllMonthProducts = null;
    /**
     * A later cacheChargeDetail for the same chargeId overwrites the earlier JSON.
     */
    private static HashMap<String,String> mChargeDetails = new HashMap<>();

    static String[] getAllNormalProducts() {
        return mAllNormalProducts;
    }

    static String[] getAllMonthProducts() {
        return mAllMonthProducts;
    }

    public static void cacheChargeDetail(final String chargeId, final String json) {
        mChargeDetails.put(chargeId, json);
    }

    /**
     * An id that was never cached gives "" rather than null; an id cached with a null json still
     * gives null, because containsKey is true.
     */
    public static String getChargeDetailImmediate(final String chargeId) {
        if (mChargeDetails.containsKey(chargeId)) {
            return mChargeDetails.get(chargeId);
        } else {
            return "";
        }
    }

    /**
     * Returns null for an unregistered type (an unknown "type", or "mi" without MiPay); callers
     * below answer that with a failure.
     */
    private static PayBase getPayLogic(final String payType) {
        if (payLogics.containsKey(payType)) {
            return payLogics.get(payType);
        }
        return null;
    }

    //初始化支付SDK
    public static void InitPay(final Activity activity) {
        // GooglePay is always registered; each back end gets dealInit before it is stored, and a
        // second InitPay replaces the existing entries.
        PayBase payBase = new GooglePay();
        payBase.dealInit(activity);
        payLogics.put("gp", payBase);
        if (DataCenter.hasMiPay()) {
            payBase = new MiPay();
            payBase.dealInit(activity);
            payLogics.put("mi", payBase);
        }
    }

    //校验1个月订阅信息
    public static void CheckMonthValidate(final String goodInfo, final String callbackName) {
        List<BuyInfo> goodsInfo = new ArrayList<>();
        // If the string is not a JSON object, the list stays empty and CheckMonthsValidate answers
        // with OnFail.
        BuyInfo goodInfoObj = parse(goodInfo);
        if (goodInfoObj != null) {
            goodInfoObj.isMonth = true;
            goodsInfo.add(goodInfoObj);
        }
        CheckMonthsValidate(goodsInfo, callbackName);
    }

    //校验多个月订阅信息
    public static void CheckMulMonthValidate(final String mulGoodInfo, final String callbackName) {
        List<BuyInfo> goodsInfo = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(mulGoodInfo);
            // If the array text is invalid, the list stays empty; if a later element is not an
            // object, the items parsed before it are still validated.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                BuyInfo goodInfoObj = parse(jo.toString());
                if (goodInfoObj != null) {
                    goodInfoObj.isMonth = true;
                    goodsInfo.add(goodInfoObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CheckMonthsValidate(goodsInfo, callbackName);
    }

    /**
     * Returns null only when the text is not a JSON object, since the opt calls never throw.
     * Example: {"code":"a1"} gives payType "gp", chargeName "", chargePrice "0", chargeIndex -1
     * and isMonth false.
     */
    private static BuyInfo parse(final String goodInfo) {
        BuyInfo infoObj = null;
        try {
            JSONObject jo = new JSONObject(goodInfo);
            infoObj = new BuyInfo();
            infoObj.payType = jo.optString("type", "gp");
            infoObj.chargeId = jo.optString("code","");
            infoObj.chargeName = jo.optString("name","");
            infoObj.chargePrice = jo.optString("price","0");
            infoObj.chargeIndex = jo.optInt("cId", -1);
            // isMonth is true only for "month":1. Buy and the month checks then overwrite it;
            // GetChargesDetail keeps it.
            infoObj.isMonth = (jo.optInt("month", 0) == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoObj;
    }

    //校验多个订阅月
    private static void CheckMonthsValidate(final  List<BuyInfo> goodsInfo, final String callbackName) {
        // Both branches of this callback reply to Unity; OnFail sends an empty string, so the id
        // and reason reach only the log.
        Logger.e("CheckMonthValidate");
        PayCallback callback = new PayCallback(){
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("CheckMonthValidate OnSuccess " + goodsId);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", goodsId);
            }

            @Override
            public void OnFail(String goodsId, String failMessage) {
                Logger.d("CheckMonthValidate OnFail " + goodsId + "__" + failMessage);
                UnityHelper.UnitySendMessage(callbackName, "OnFail", "");

            }
        };
        // Empty input, or a first item whose type has no back end, is answered synchronously with
        // OnFail so Unity always gets a reply.
        if (goodsInfo == null || goodsInfo.size() == 0 || getPayLogic(goodsInfo.get(0).payType) == null) {
            callback.OnFail("", "no data");
        } else {
            BuyInfo infoObj = goodsInfo.get(0);
            // The whole list goes to the first item's back end. For example,
            // [{"type":"gp"},{"type":"mi"}] is checked entirely by GooglePay.
            PayBase payLogic = getPayLogic(infoObj.payType);
            payLogic.CheckMulMonthValidate(goodsInfo, callback);
        }
    }

    /**
     * 获取道具信息
     *
     * @param goodsInfos
     * @param callbackName
     */
    public static void GetChargesDetail(String goodsInfos, final String callbackName) {
        List<BuyInfo> goods = new ArrayList<>();
        try {
            // Parsing stops at the first element that is not an object; the elements already
            // parsed are kept.
            JSONArray ja = new JSONArray(goodsInfos);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                BuyInfo goodInfoObj = parse(jo.toString());
                if (goodInfoObj != null) {
                    goods.add(goodInfoObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        _Callback callback = new _Callback() {
            @Override
            public void OnResult(Object data) {
                // A null result is passed to Unity as an empty string, still under "OnSuccess".
                final String msg = data == null ? "" : data.toString();
                Logger.d("GetChargesDetail onresult " + msg);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", msg);
            }
        };

        // Nothing parsed, or no back end for the first item's type, still produces a callback, with
        // an empty message.
        if (goods == null || goods.size() == 0 || getPayLogic(goods.get(0).payType) == null) {
            callback.OnResult(null);
        } else {
            // As with the month checks, every item is handled by the back end of the first item's
            // type.
            getPayLogic(goods.get(0).payType).doGetChargesDetail(goods, callback);
        }
    }

    //购买标准道具
    public static void Buy(final String goodInfo, final String callbackName) {
        // A standard purchase is the subscription overload with isMonth false.
        Buy(goodInfo, false, callbackName);
    }

    //购买订阅道具
    public static void Buy(final String goodInfo, boolean isMonth, final String callbackName) {
        // parse returns null on invalid JSON, which is answered with OnFail below.
        BuyInfo infoObj = parse(goodInfo);
        if (infoObj != null) {
            infoObj.isMonth = isMonth;
        }
        PayCallback callback = new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("Buy OnSuccess " + goodsId);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", goodsId);
            }

            @Override
            public void OnFail(String goodsId, String failMessage) {
                Logger.d("Buy OnFail " + goodsId + "__" + failMessage);
                // Unity receives {"goodsId":…,"msg":…}; a failing put is ignored, so the reply is
                // still sent, with whatever fields were added.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("goodsId", goodsId);
                    jo.put("msg", failMessage);
                } catch (Exception e) {
                }
                UnityHelper.UnitySendMessage(callbackName, "OnFail", jo.toString());
            }
        };
        // An unknown type fails with "no impl" and carries the chargeId; a parse failure fails
        // with "no data" and an empty id.
        PayBase payLogic = infoObj == null ? null : getPayLogic(infoObj.payType);
        if (infoObj == null) {
            callback.OnFail("", "no data");
        } else if (payLogic == null) {
            callback.OnFail(infoObj.chargeId, "no impl");
        } else {
            // The callback travels on the BuyInfo, so the back end reports the result of this
            // purchase to this Unity object.
            infoObj.callback = callback;
            payLogic.Buy(infoObj);
        }
    }


    //升级订阅月
    public static void upgradeMonthCharge(final String oldGoodInfo, final String newGoodInfo, final String callbackName) {
        PayCallback callback = new PayCallback() {
            @Override
            public void OnSuccess(String goodsId) {
                Logger.d("UpGrade OnSuccess " + goodsId);
                UnityHelper.UnitySendMessage(callbackName, "OnSuccess", goodsId);
            }

            @Override
            public void OnFail(String goodsId, String failMessage) {
                Logger.d("UpGrade OnFail " + goodsId + "__" + failMessage);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("goodsId", goodsId);
                    jo.put("msg", failMessage);
                } catch (Exception e) {
                }
                UnityHelper.UnitySendMessage(callbackName, "OnFail", jo.toString());
            }
        };
        BuyInfo oldInfoObj = parse(oldGoodInfo);
        BuyInfo newInfoObj = parse(newGoodInfo);
        // The back end is chosen by the new product's type only; the old product's type is not
        // looked at.
        PayBase payLogic = newInfoObj == null ? null : getPayLogic(newInfoObj.payType);
        if (oldInfoObj == null || newInfoObj == null) {
            callback.OnFail("", "no data");
        } else if (payLogic == null) {
            callback.OnFail(newInfoObj.chargeId, "no impl");
        } else {
            // Both products are treated as subscriptions whatever their "month" field said.
            oldInfoObj.isMonth = true; newInfoObj.isMonth = true;
            payLogic.upgradeMonthCharge(oldInfoObj, newInfoObj, callback);
        }
    }

    public static boolean HandleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Only the "gp" back end sees activity results; before InitPay this returns false.
        PayBase gpPay = getPayLogic("gp");
        if (gpPay != null) {
            return gpPay.onHandleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * The arrays are stored as given, and null is accepted for either one. The log lines record
     * whether each is null and, if not, its contents.
     */
    public static void setProducts(final String[] all, final String[] month) {
        mAllNormalProducts = all;
        mAllMonthProducts  = month;
        Logger.e("mAllNormalProducts setProducts " + (mAllNormalProducts == null));
        Logger.e("mAllMonthProducts setProducts " + (mAllMonthProducts == null));
        if (mAllNormalProducts != null) {
            Logger.e(Arrays.deepToString(mAllNormalProducts));
        }
        if (mAllMonthProducts != null) {
            Logger.e(Arrays.deepToString(mAllMonthProducts));
        }
    }
}
