// Stand-in for the Xiaomi game center SDK: the app's id and key, which the stand-in does not use.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    public void setAppId(String appId) {
    }

    public void setAppKey(String appKey) {
    }
}
