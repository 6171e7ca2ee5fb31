// Stand-in for the Xiaomi game center SDK. Sign-in always succeeds for one local account. The store
// answers unpaid (code -18004, the user cancelled) unless a test has called approvePurchase for that
// product, which pays the next order of it once (code 200). Results arrive on the main looper.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiXsollaBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiXsollaResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MiCommplatform {
    public static final String STANDIN_UID = "mi_standin_1";

    private static final MiCommplatform instance = new MiCommplatform();
    private static final List<String> approved = new ArrayList<>();

    private volatile MiAccountInfo account = null;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo info) {
    }

    /** Test hook: the next order of productCode is paid. */
    public static synchronized void approvePurchase(String productCode) {
        approved.add(productCode);
    }

    /** Test hook: signs out and drops approvals. */
    public static synchronized void reset() {
        approved.clear();
        instance.account = null;
    }

    public MiAccountInfo getAccountInfo() {
        return account;
    }

    public void miOverseasLogin(Activity activity, final OnLoginProcessListener listener, int loginType) {
        final MiAccountInfo info = new MiAccountInfo(STANDIN_UID, UUID.randomUUID().toString());
        post(new Runnable() {
            @Override
            public void run() {
                account = info;
                listener.finishLoginProcess(0, info, 0);
            }
        });
    }

    public void miOverseasXsollaPay(Activity activity, MiXsollaBuyInfo buyInfo, final OnXsollaPayProcessListener listener) {
        boolean paid;
        synchronized (MiCommplatform.class) {
            paid = approved.remove(buyInfo.getProductCode());
        }
        final MiXsollaResponseInfo response = paid ? new MiXsollaResponseInfo(200, "success")
                : new MiXsollaResponseInfo(-18004, "cancel");
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishXsollaPayProcess(response);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
