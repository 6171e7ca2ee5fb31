/*
 * Connects the shared pay flow to Google Play Billing through BillingClientHelp. dealInit reads
 * the googlePayId config key and, when it is set, builds the helper and passes tryInit to runMain.
 * tryInit connects, requests SKU details and current purchases, fills purchaseMap and reports each
 * purchased non-subscription SKU to Unity through dealMissOrder. dealBuy and doUpgradeMonthCharge
 * run a purchase flow and record the result in purchaseMap, and doCheckMulMonthValidate reads that
 * map. All four depend on mHelp, which stays null when the key is empty.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.FacebookShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GooglePay extends PayBase {
    /**
     * Stays null unless dealInit found a non-empty key; the buy, upgrade and check methods test it
     * and fail at once with an init-failure message.
     */
    private BillingClientHelp mHelp = null;
    private boolean isQuerying = false;
    private boolean isInitializing = false;
    /**
     * Latest Purchase per SKU or charge id, so a later entry replaces an earlier one. Written by
     * the startup purchase query, dealBuy and doUpgradeMonthCharge, and read only by
     * doCheckMulMonthValidate, so purchases made before this session are known only after the
     * query callback has run.
     */
    private HashMap<String, Purchase> purchaseMap = new HashMap<>();

    @Override
    protected void dealInit(Activity activity) {
        String base64EncodedPublicKey = DataCenter.GetStringFromConfig("googlePayId","");
        // An empty key only logs and shows a test toast, leaving mHelp null so later buys fail.
        if ("".equals(base64EncodedPublicKey)) {
            Logger.e("你需要在cha.chg中配置谷歌计费的ID----googlePayId");
            Utils.tryShowTestToast("没有谷歌支付???，请确认");
        } else {
            // The length check only warns; a key of any other length is still used.
            if (base64EncodedPublicKey.length() != 392) {
                Utils.tryShowTestToast("你的google 支付ID长度不等于392???，请确认");
            }
            Logger.i("GooglePay doInit");
            mHelp = new BillingClientHelp(activity, base64EncodedPublicKey);
            SendEmptyMessage(1);
            runMain(new Runnable() {
                @Override
                public void run() {
                    tryInit();
                }
            });
        }
    }

    /**
     * On a true connect result it requests SKU details and then current purchases. A false result
     * only logs and leaves mHelp set, so later buys still reach initiatePurchaseFlow. Exceptions
     * thrown while starting the connection are printed and swallowed.
     */
    private void tryInit() {
        try {
            mHelp.dealInit(new _Callback() {
                @Override
                public void OnResult(Object o) {
                    if (!((Boolean) o)) {
                        Logger.i("dealInit >> 计费初始化失败");
                    } else {
                        Logger.i("dealInit >> 计费初始化成功");
                        mHelp.querySkuDetails();// 查询商品信息
                        isQuerying = true;
                        mHelp.queryPurchases(new _Callback() {
                            @Override
                            public void OnResult(Object o) {
                                isQuerying = false;
                                @SuppressWarnings("unchecked")
                                List<Purchase> lst = (List<Purchase>) o;
                                if (lst != null && lst.size() != 0) {
                                    for (int i = 0; i < lst.size(); i++) {
                                        Purchase purchase = lst.get(i);
                                        if (purchase != null) {
                                            // Every non-null purchase is stored whatever its
                                            // state; doCheckMulMonthValidate filters for PURCHASED
                                            // itself.
                                            purchaseMap.put(purchase.getSku(), purchase);
                                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                Logger.i("已购买:" + purchase.toString());
                                                // Only SKUs for which isSubsSku is false go to
                                                // dealMissOrder; the others stay in the map for
                                                // doCheckMulMonthValidate.
                                                if (!mHelp.isSubsSku(purchase.getSku())) {
                                                    dealMissOrder(purchase.getSku());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Any exception from the Unity bridge is printed and not rethrown, so one failing SKU does not
     * stop the loop in tryInit.
     */
    private void dealMissOrder(String chargeId) {
        try{
            Logger.i("dealMissOrder >> " + chargeId);
            UnityHelper.UnitySendMessage("SDKLinkUI","GMGMissionOrders",chargeId);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void dealBuy(final BuyInfo data) {
        if (mHelp == null) {
            if (data.callback != null) {
                data.callback.OnFail(data.chargeId, "初始化失败");
            }
        } else {
            runMain(new Runnable() {
                @Override
                public void run() {
                    Logger.i(data.chargeId);
                    // The null second argument marks a plain purchase; doUpgradeMonthCharge passes
                    // the old charge id in that slot.
                    mHelp.initiatePurchaseFlow(data.chargeId, null, new _Callback() {
                        @Override
                        public void OnResult(Object o) {
                            if (data.callback != null) {
                                Purchase p = (Purchase) o;
                                // A null Purchase means the flow failed and is reported with an
                                // empty message.
                                if (p == null) {
                                    data.callback.OnFail(data.chargeId, "");
                                } else {
                                    // chargePrice is parsed only for event logging; a price such
                                    // as "$0.99" throws here, is caught, and the buy is still
                                    // reported as a success.
                                    try {
                                        if (data.isMonth) {
                                            FacebookShareManager.logSubscribeEvent(p.getOrderId(),Float.parseFloat(data.chargePrice));
                                        } else {
                                            FacebookShareManager.logPurchaseEvent(Float.parseFloat(data.chargePrice));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    data.callback.OnSuccess(data.chargeId);
                                    // The map is updated only in the callback-present branch, so a
                                    // BuyInfo without a callback leaves no record for
                                    // doCheckMulMonthValidate.
                                    purchaseMap.put(data.chargeId, p);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void doUpgradeMonthCharge(final BuyInfo oldData,final BuyInfo newData, final PayCallback callback) {
        if (mHelp == null) {
            if (callback != null) {
                callback.OnFail(newData.chargeId, "初始化失败");
            }
        } else {
            runMain(new Runnable() {
                @Override
                public void run() {
                    mHelp.initiatePurchaseFlow(newData.chargeId, oldData.chargeId, new _Callback() {
                        @Override
                        public void OnResult(Object o) {
                            if (callback != null) {
                                Purchase p = (Purchase) o;
                                if (p == null) {
                                    callback.OnFail(newData.chargeId, "");
                                } else {
                                    callback.OnSuccess(newData.chargeId);
                                    // Dropping the old id keeps doCheckMulMonthValidate from also
                                    // reporting the replaced charge.
                                    purchaseMap.remove(oldData.chargeId);
                                    purchaseMap.put(newData.chargeId, p);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Reports through OnSuccess the chargeIndex of each non-null BuyInfo whose stored Purchase is
     * PURCHASED, joined with "|": matches at indexes 3, 5 and 8 give "3|5|8", one match gives "3",
     * none gives an empty string. The callback must be non-null, as it is used without a check.
     */
    @Override
    protected void doCheckMulMonthValidate(List<BuyInfo> infos, PayCallback callback) {
        if (mHelp == null) {
            Logger.i("计费模块初始化失败");
            callback.OnFail("", "初始化失败");
        } else {
            List<Integer> resultsIds = new ArrayList<>();
            String idsStr = "";
            try {
                for (int i = 0; i < infos.size(); i++) {
                    BuyInfo bi = infos.get(i);
                    if (bi != null) {
                        Purchase purchase = null;
                        if (purchaseMap.containsKey(bi.chargeId)) {
                            purchase = purchaseMap.get(bi.chargeId);
                        }
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            resultsIds.add(bi.chargeIndex);
                        }
                    }
                }
            } catch (Exception e) {
                callback.OnFail("", "检测包月状态异常");
                e.printStackTrace();
            } finally {
                for (int i = 0; i < resultsIds.size(); i++) {
                    if (i == resultsIds.size() - 1) {
                        idsStr += String.valueOf(resultsIds.get(i));
                    } else {
                        idsStr += String.valueOf(resultsIds.get(i)) + "|";
                    }
                }
                callback.OnSuccess(idsStr);
            }
        }
    }
}
