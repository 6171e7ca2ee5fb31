// Stand-in for the Xiaomi game center SDK: payment result.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiXsollaResponseInfo;

public interface OnXsollaPayProcessListener {
    void finishXsollaPayProcess(MiXsollaResponseInfo response);
}
