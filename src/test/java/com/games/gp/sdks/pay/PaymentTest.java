package com.games.gp.sdks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.share.FacebookTest;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The payment jobs as Unity calls them through Payment; the stores answer unpaid unless a test approves.
 * The game lists its subscriptions through Payment.setProducts, as Google Play needs their type to sell them.
 */
@Config(shadows = FacebookTest.Events.class)
public class PaymentTest extends SdkTestBase {

    @Before
    public void clearEvents() {
        // sent is static, so the events of earlier tests are dropped.
        FacebookTest.sent.clear();
    }

    private static String goods(String code, int cId, String price) {
        // cId is the number that month validation reports for an owned subscription, as in
        // OnSuccess(2|5).
        return "{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"price\":\"" + price + "\",\"cId\":" + cId + "}";
    }

    private Activity initPay() {
        Activity a = startGame();
        Payment.InitPay(a);
        // Idling lets the store connection and its purchase query finish before the first call.
        idle(0);
        return a;
    }

    /** The one answer Unity gets next on object cb. */
    private String answer(String cb) {
        String m = awaitMessage(cb + ".", 2000);
        UnityPlayer.clearMessages();
        return m;
    }

    private String buy(String goods, boolean month) {
        Payment.Buy(goods, month, "BuyCB");
        return answer("BuyCB");
    }

    @Test
    public void buyUnpaidFailsWithGoodsIdAndMessage() {
        BillingClient.addProduct("gold_u", "inapp", "0.5");
        BillingClient.addProduct("vip_u", "subs", "4.5");
        BillingClient.addProduct("gem_u", "inapp", "0.5");
        // The second argument lists subscriptions, the first in-app products (see
        // chargeDetailsComeFromTheStore).
        Payment.setProducts(null, new String[]{"vip_u"});
        // Approving gem_u must not pay for the other goods.
        BillingClient.approvePurchase("gem_u");
        initPay();
        Payment.Buy(goods("gold_u", 1, "0.5"), "BuyCB");
        assertEquals("BuyCB.OnFail({\"goodsId\":\"gold_u\",\"msg\":\"\"})", answer("BuyCB"));
        assertEquals("BuyCB.OnFail({\"goodsId\":\"vip_u\",\"msg\":\"\"})", buy(goods("vip_u", 2, "4.5"), true));
        assertEquals("BuyCB.OnFail({\"goodsId\":\"none_u\",\"msg\":\"\"})", buy(goods("none_u", 3, "1"), false));
        // No purchase event is sent for a failed buy.
        assertTrue(FacebookTest.sent.isEmpty());
    }

    @Test
    public void buyPaidSucceedsAndTellsFacebook() {
        BillingClient.addProduct("gold_p", "inapp", "0.5");
        BillingClient.addProduct("vip_p", "subs", "4.5");
        Payment.setProducts(null, new String[]{"vip_p"});
        BillingClient.approvePurchase("gold_p");
        BillingClient.approvePurchase("vip_p");
        initPay();
        Payment.Buy(goods("gold_p", 1, "0.5"), "BuyCB");
        assertEquals("BuyCB.OnSuccess(gold_p)", answer("BuyCB"));
        // The purchase event uses the goods' price in USD.
        assertEquals(Collections.singletonList("fb purchase 0.5 USD"), FacebookTest.sent);
        assertEquals("BuyCB.OnSuccess(vip_p)", buy(goods("vip_p", 2, "4.5"), true));
        String sub = FacebookTest.sent.get(1);
        // Subscription events carry the store's order id, and here those start with "GPA.".
        assertTrue(sub, sub.startsWith("fb Subscribe 4.5 {fb_currency=USD, fb_order_id=GPA."));
        // an approval pays one purchase only
        assertEquals("BuyCB.OnFail({\"goodsId\":\"gold_p\",\"msg\":\"\"})", buy(goods("gold_p", 1, "0.5"), false));
    }

    @Test
    public void monthValidateListsOwnedSubscriptions() {
        for (String s : new String[]{"vip_1", "vip_2", "vip_3"}) {
            BillingClient.addProduct(s, "subs", "4.5");
        }
        Payment.setProducts(null, new String[]{"vip_1", "vip_2", "vip_3"});
        initPay();
        Payment.CheckMonthValidate(goods("vip_1", 2, "4.5"), "MonthCB");
        // With no owned subscription, the answer is an empty success.
        assertEquals("MonthCB.OnSuccess()", answer("MonthCB"));
        BillingClient.approvePurchase("vip_1");
        BillingClient.approvePurchase("vip_2");
        buy(goods("vip_1", 2, "4.5"), true);
        buy(goods("vip_2", 5, "4.5"), true);
        String all = "[" + goods("vip_1", 2, "4.5") + "," + goods("vip_3", 7, "4.5") + "," + goods("vip_2", 5, "4.5") + "]";
        Payment.CheckMulMonthValidate(all, "MonthCB");
        // Owned subscriptions are answered by cId in list order, joined by "|". vip_3 is not owned
        // and is left out.
        assertEquals("MonthCB.OnSuccess(2|5)", answer("MonthCB"));
        Payment.CheckMonthValidate(goods("vip_2", 5, "4.5"), "MonthCB");
        assertEquals("MonthCB.OnSuccess(5)", answer("MonthCB"));
        // the next start reads them back from the store
        initPay();
        Payment.CheckMulMonthValidate(all, "MonthCB");
        assertEquals("MonthCB.OnSuccess(2|5)", answer("MonthCB"));
    }

    @Test
    public void missedOrderAtStartReachesUnity() {
        BillingClient.addProduct("gold_m", "inapp", "0.5");
        BillingClient.addProduct("vip_m", "subs", "4.5");
        Payment.setProducts(null, new String[]{"vip_m"});
        initPay();
        // Nothing is owned at the first start, so nothing is handed over.
        assertTrue(messages("SDKLinkUI.").isEmpty());
        BillingClient.approvePurchase("gold_m");
        BillingClient.approvePurchase("vip_m");
        buy(goods("gold_m", 1, "0.5"), false);
        buy(goods("vip_m", 2, "4.5"), true);
        initPay();
        idle(100);
        // the owned item is handed to the game again; a subscription is not an order to deliver
        assertEquals(Collections.singletonList("SDKLinkUI.GMGMissionOrders(gold_m)"), messages("SDKLinkUI."));
    }

    @Test
    public void chargeDetailsComeFromTheStore() throws Exception {
        BillingClient.addProduct("gold_d", "inapp", "0.5");
        BillingClient.addProduct("vip_d", "subs", "4.5");
        Payment.setProducts(new String[]{"gold_d", "none_d"}, new String[]{"vip_d"});
        initPay();
        assertEquals("0.5", new JSONObject(Payment.getChargeDetailImmediate("gold_d")).getString("price"));
        assertEquals("subs", new JSONObject(Payment.getChargeDetailImmediate("vip_d")).getString("type"));
        // A product the store does not know gives "".
        assertEquals("", Payment.getChargeDetailImmediate("none_d"));
        // The lists are cleared so GetChargesDetail below cannot draw on them.
        Payment.setProducts(null, null);
        // Google Play answers the list with no details (PayBase's default), as does a list that does not parse
        Payment.GetChargesDetail("[" + goods("gold_d", 1, "0.5") + "]", "DetailCB");
        assertEquals("DetailCB.OnSuccess()", answer("DetailCB"));
        Payment.GetChargesDetail("gold_d", "DetailCB");
        assertEquals("DetailCB.OnSuccess()", answer("DetailCB"));
    }

    @Test
    public void upgradeReplacesTheSubscription() {
        BillingClient.addProduct("vip_a", "subs", "4.5");
        BillingClient.addProduct("vip_b", "subs", "9.5");
        Payment.setProducts(null, new String[]{"vip_a", "vip_b"});
        BillingClient.approvePurchase("vip_a");
        initPay();
        buy(goods("vip_a", 1, "4.5"), true);
        Payment.upgradeMonthCharge(goods("vip_a", 1, "4.5"), goods("vip_b", 2, "9.5"), "UpCB");
        // The upgrade fails until the new subscription is approved, and the failure names the new
        // goods.
        assertEquals("UpCB.OnFail({\"goodsId\":\"vip_b\",\"msg\":\"\"})", answer("UpCB"));
        BillingClient.approvePurchase("vip_b");
        Payment.upgradeMonthCharge(goods("vip_a", 1, "4.5"), goods("vip_b", 2, "9.5"), "UpCB");
        assertEquals("UpCB.OnSuccess(vip_b)", answer("UpCB"));
        Payment.CheckMulMonthValidate("[" + goods("vip_a", 1, "4.5") + "," + goods("vip_b", 2, "9.5") + "]", "MonthCB");
        // After the upgrade only vip_b (cId 2) is owned.
        assertEquals("MonthCB.OnSuccess(2)", answer("MonthCB"));
    }

    @Test
    public void activityResultIsNotGooglePlays() {
        initPay();
        // false tells the caller this result was not handled here, and Unity gets no answer.
        assertFalse(Payment.HandleActivityResult(PayBase.REQUEST_BUY, Activity.RESULT_OK, new Intent()));
        idle(100);
        assertTrue(UnityPlayer.getMessages().isEmpty());
    }

    @Test
    public void xiaomiLogsInThenPays() {
        initPay();
        String gold = "{\"type\":\"mi\",\"code\":\"mi_gold\",\"name\":\"Gold\",\"price\":\"0.5\",\"cId\":4}";
        // The first buy signs in and is answered "cancel". After that the account has a uid.
        assertEquals("BuyCB.OnFail({\"goodsId\":\"mi_gold\",\"msg\":\"cancel\"})", buy(gold, false));
        assertEquals(MiCommplatform.STANDIN_UID, MiCommplatform.getInstance().getAccountInfo().getUid());
        MiCommplatform.approvePurchase("mi_gold");
        assertEquals("BuyCB.OnSuccess(mi_gold)", buy(gold, false));
        // no subscriptions in the Xiaomi store
        assertEquals("BuyCB.OnFail({\"goodsId\":\"mi_gold\",\"msg\":\"no impl\"})", buy(gold, true));
        Payment.CheckMonthValidate(gold, "MonthCB");
        assertEquals("MonthCB.OnFail()", answer("MonthCB"));
    }

    @Test
    public void unknownStoreTypeAndUnparsedGoodsAnswerUnity() {
        initPay();
        String xx = "{\"type\":\"xx\",\"code\":\"xx_gold\",\"cId\":4}";
        assertEquals("BuyCB.OnFail({\"goodsId\":\"xx_gold\",\"msg\":\"no impl\"})", buy(xx, false));
        // Goods that do not parse give an empty goodsId and "no data".
        assertEquals("BuyCB.OnFail({\"goodsId\":\"\",\"msg\":\"no data\"})", buy("not json", false));
        Payment.CheckMonthValidate(xx, "MonthCB");
        assertEquals("MonthCB.OnFail()", answer("MonthCB"));
        Payment.CheckMulMonthValidate("[" + xx + "]", "MonthCB");
        assertEquals("MonthCB.OnFail()", answer("MonthCB"));
        Payment.GetChargesDetail("[" + xx + "]", "DetailCB");
        // Detail requests always answer success, even for unknown store types.
        assertEquals("DetailCB.OnSuccess()", answer("DetailCB"));
        Payment.upgradeMonthCharge(goods("vip_x", 1, "4.5"), xx, "UpCB");
        assertEquals("UpCB.OnFail({\"goodsId\":\"xx_gold\",\"msg\":\"no impl\"})", answer("UpCB"));
        Payment.upgradeMonthCharge(goods("vip_x", 1, "4.5"), "not json", "UpCB");
        assertEquals("UpCB.OnFail({\"goodsId\":\"\",\"msg\":\"no data\"})", answer("UpCB"));
    }

    @Test
    public void goodsParsing() {
        BillingClient.addProduct("gold_g", "inapp", "0.5");
        BillingClient.addProduct("free_g", "inapp", "0");
        BillingClient.addProduct("vip_g", "subs", "4.5");
        Payment.setProducts(null, new String[]{"vip_g"});
        initPay();
        // Buy's own flag wins over "month"; no type is Google Play
        BillingClient.approvePurchase("gold_g");
        // Buy without a month flag buys in-app, even though the JSON says "month":1.
        Payment.Buy("{\"code\":\"gold_g\",\"price\":\"0.5\",\"month\":1}", "BuyCB");
        assertEquals("BuyCB.OnSuccess(gold_g)", answer("BuyCB"));
        assertEquals(Collections.singletonList("fb purchase 0.5 USD"), FacebookTest.sent);
        // no price: bought, but no purchase event
        BillingClient.approvePurchase("free_g");
        assertEquals("BuyCB.OnSuccess(free_g)", buy("{\"code\":\"free_g\"}", false));
        assertEquals(1, FacebookTest.sent.size());
        // no cId: index -1; a bad element ends the list, the ones before it still count
        BillingClient.approvePurchase("vip_g");
        buy("{\"code\":\"vip_g\"}", true);
        // The element 5 is no object and ends the list, so the later vip_g with cId 3 is never
        // reached. The first element has no cId and is reported as -1.
        Payment.CheckMulMonthValidate("[{\"code\":\"vip_g\"},5," + goods("vip_g", 3, "4.5") + "]", "MonthCB");
        assertEquals("MonthCB.OnSuccess(-1)", answer("MonthCB"));
        Payment.CheckMonthValidate("not json", "MonthCB");
        assertEquals("MonthCB.OnFail()", answer("MonthCB"));
    }
}
