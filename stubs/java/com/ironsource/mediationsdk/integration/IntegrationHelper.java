// Stand-in for IronSource: the integration check; the stand-in is always integrated.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "stand-in IronSource: integration valid");
    }
}
