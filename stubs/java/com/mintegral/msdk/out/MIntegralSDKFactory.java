// Stand-in for Mintegral: gives the one SDK object; its init and privacy settings do nothing.
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.MIntegralSDK;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDKFactory {
    private static final MIntegralSDK sdk = new MIntegralSDK() {
        @Override
        public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
            Map<String, String> map = new HashMap<>();
            map.put("appId", appId);
            map.put("appKey", appKey);
            return map;
        }

        @Override
        public void init(Map<String, String> map, Context context) {
        }

        @Override
        public void setUserPrivateInfoType(Context context, String key, int value) {
        }
    };

    public static MIntegralSDK getMIntegralSDK() {
        return sdk;
    }
}
