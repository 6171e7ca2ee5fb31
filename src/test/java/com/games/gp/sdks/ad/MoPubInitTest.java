package com.games.gp.sdks.ad;

import static com.games.gp.sdks.ad.AdJobsTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.games.gp.sdks.SdkTestBase;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** MoPub initialized by the game before the SDK's channel starts; a sandbox of its own, so the channel starts here. */
@Config(instrumentedPackages = "com.games.gp.sdks.mopubtests")
public class MoPubInitTest extends SdkTestBase {
    @Test
    public void videoAnswersWhenTheGameInitializedMoPubFirst() throws Exception {
        Activity game = startGame();
        // MoPub is started by the game itself before LoadData starts the SDK's mopub channel.
        // idle(0) runs its pending callbacks.
        MoPub.initializeSdk(game, new SdkConfiguration.Builder("game-unit").build(), () -> { });
        idle(0);
        // The only unit is a mopub video, and -77 is signed to mopub.
        AdJobsTest.serve(json("{'status':1,'coverParam':[{'position':'0','push_rate':0},{'position':'-77','sign_channel':'mopub'}],"
                + "'data':[{'ad_type':2,'pop_type':1,'ad_detail':['mopub|0|10|1|2||m-video|']}]}"));
        AdSDKApi.LoadData();
        assertTrue(AdJobsTest.until(() -> PushPoolManager.checkChannelCanPlay(ChannelType.mopub, PushType.Video), 5000));
        AdSDKApi.ShowWithCallbackName(-77, "M");
        assertEquals("M.OnSuccess(2)", awaitMessage("M.", 3000));
    }
}
