// Stand-in for Mintegral: the SDK's setup calls.
package com.mintegral.msdk;

import android.content.Context;

import java.util.Map;

public interface MIntegralSDK {
    Map<String, String> getMTGConfigurationMap(String appId, String appKey);

    void init(Map<String, String> config, Context context);

    void setUserPrivateInfoType(Context context, String key, int value);
}
