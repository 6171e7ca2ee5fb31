/*
 * Maps ad-network names to enum constants and each constant to the singleton manager that drives
 * that network. Callers usually turn a configured name into a constant with paresType, then call
 * Manager to get the channel object. Any name that fails to match yields Null, and Null is routed
 * to the default channel.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.channel.adcolony.AdcolonyManager;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.applovin.ApplovinManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.inmobi.InmobiManager;
import com.games.gp.sdks.ad.channel.ironsource.IronsourceManager;
import com.games.gp.sdks.ad.channel.mobigame.MobiGameManager;
import com.games.gp.sdks.ad.channel.mobvista.MobvistaManager;
import com.games.gp.sdks.ad.channel.mopub.MobPubManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;

import java.util.Locale;

/**
 * Each constant name matches its _name string, so valueOf on a lowercased name and getName agree;
 * adding a constant with a different spelling would break paresType for it.
 */
public enum ChannelType {
    Null(""),
    vungle("vungle"),
    unity("unity"),
    admob("admob"),
    mobvista("mobvista"),
    applovin("applovin"),
    adcolony("adcolony"),
    ironsource("ironsource"),
    facebook("facebook"),
    mopub("mopub"),
    inmobi("inmobi"),
    gmg("gmg"),;

    private String _name = "";

    ChannelType(String name) {
        this._name = name;
    }

    /**
     * The gmg constant is served by MobiGameManager, and Null, or any constant without a case,
     * falls through to DefaultChannel.
     */
    public BaseChannel Manager() {
        switch (this) {
            case facebook: {
                return FacebookManager.getInstance();
            }
            case admob: {
                return AdMobManager.getInstance();
            }
            case vungle: {
                return VungleManager.getInstance();
            }
            case unity: {
                return UnityManager.getInstance();
            }
            case gmg: {
                return MobiGameManager.getInstance();
            }
            case mobvista: {
                return MobvistaManager.getInstance();
            }
            case applovin: {
                return ApplovinManager.getInstance();
            }
            case adcolony: {
                return AdcolonyManager.getInstance();
            }
            case ironsource: {
                return IronsourceManager.getInstance();
            }
            case mopub: {
                return MobPubManager.getInstance();
            }
            case inmobi: {
                return InmobiManager.getInstance();
            }
            default:
                return DefaultChannel.GetInstance();
        }
    }

    public String getName() {
        return _name;
    }

    /**
     * Returns Null instead of throwing: an unknown name raises IllegalArgumentException and a null
     * name raises NullPointerException, and both are caught and logged. For example "AdColony"
     * becomes "adcolony" and resolves to adcolony, while "Null" becomes "null", matches nothing,
     * and still ends up as Null.
     */
    public static ChannelType paresType(String _type_name) {
        ChannelType _type = ChannelType.Null;
        try {
            // Lowercasing uses the root locale, so a name containing "I" matches its constant
            // under any device locale.
            _type = ChannelType.valueOf(_type_name.toLowerCase(Locale.ROOT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _type;
    }
}
