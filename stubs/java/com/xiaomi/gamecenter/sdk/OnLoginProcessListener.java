// Stand-in for the Xiaomi game center SDK: sign-in result (code 0 = signed in).
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo accountInfo, int accountType);
}
