package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Advanced settings of a game position, from one "coverParam" object of the ad config:
 * <pre>
 * {"position":"1,3", "max_play_times":10, "use_cd":1, "push_rate":1000,
 *  "push_type":2, "sign_channel":"admob", "convert_times":3}
 * </pre>
 * position: one position or several joined by commas (0 and above interstitial, below 0 video);
 * max_play_times: daily cap at the position (0 or below: none); use_cd: 1 applies the video to
 * interstitial cooldown; push_rate: per-mille chance an interstitial pool plays (default 1000);
 * push_type / sign_channel: the pool type and channel the position should play instead
 * (conversion); convert_times: daily number of such conversions (0 or below: no cap).
 */
public class ADAdvanceConfig {
    /**
     * Shared instance for a position without advanced settings; toString recognises it by
     * identity.
     */
    public static final ADAdvanceConfig NOT_FOUND = new ADAdvanceConfig();

    public int position = 0;
    public int maxPlayTimeOneDay = 0;
    public boolean useCd = false;
    public int mPushRate = 1000;
    private PushType mRealPushType = PushType.Null;
    private ChannelType mRealSignChannel = ChannelType.Null;
    private int mMaxConvertTimesOneDay = 0;

    public ADAdvanceConfig() {
    }

    /**
     * One config per listed position; an empty list when no position is valid.
     */
    public static List<ADAdvanceConfig> Parse(JSONObject json) {
        List<ADAdvanceConfig> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        // A missing "position" splits into one empty string, which fails to parse, so the list
        // stays empty.
        String[] positions = json.optString("position", "").split(",");
        for (String pos : positions) {
            ADAdvanceConfig config = new ADAdvanceConfig();
            try {
                config.position = Integer.parseInt(pos.trim());
            } catch (Exception e) {
                // A bad entry drops only itself: "1,x,3" gives configs for positions 1 and 3.
                continue;
            }
            // Every position of one entry gets the same settings, but each keeps its own
            // conversion count through convertKey.
            config.maxPlayTimeOneDay = json.optInt("max_play_times", 0);
            config.useCd = json.optInt("use_cd", 0) == 1;
            config.mPushRate = json.optInt("push_rate", 1000);
            // A missing or unknown push_type gives Null, which means no conversion.
            config.mRealPushType = PushType.Parse(json.optInt("push_type", PushType.Null.value));
            String channel = json.optString("sign_channel", "").trim();
            // A missing or blank sign_channel gives Null without calling paresType.
            config.mRealSignChannel = channel.isEmpty() ? ChannelType.Null : ChannelType.paresType(channel);
            config.mMaxConvertTimesOneDay = json.optInt("convert_times", 0);
            list.add(config);
        }
        return list;
    }

    private PushType defaultPushType() {
        return position >= 0 ? PushType.AD : PushType.Video;
    }

    private String convertKey() {
        return "push_convert_times_" + position;
    }

    /**
     * Type and channel conversions share one daily count per position. For example, convert_times
     * 3 allows three setConvertSuccess calls today, and after that both getters fall back.
     */
    private boolean canConvert() {
        return mMaxConvertTimesOneDay <= 0 || PushController.getTodayCount(convertKey()) < mMaxConvertTimesOneDay;
    }

    /**
     * The configured type while today's conversions last, otherwise the position's default.
     */
    public PushType getPushType() {
        if (mRealPushType != PushType.Null && canConvert()) {
            return mRealPushType;
        }
        return defaultPushType();
    }

    /**
     * The configured channel while today's conversions last, otherwise ChannelType.Null.
     */
    public ChannelType getSignChannel() {
        if (mRealSignChannel != ChannelType.Null && canConvert()) {
            return mRealSignChannel;
        }
        return ChannelType.Null;
    }

    public PushType getRealPushType() {
        return mRealPushType;
    }

    public ChannelType getRealSignChannel() {
        return mRealSignChannel;
    }

    /**
     * Adds one conversion for today; getPushType and getSignChannel read this count on every call.
     */
    public void setConvertSuccess() {
        PushController.addTodayCount(convertKey());
    }

    @Override
    public String toString() {
        if (this == NOT_FOUND) {
            return "[NOT_FOUND]";
        }
        return "[pos " + position + ", max " + maxPlayTimeOneDay + ", cd " + useCd + ", rate " + mPushRate
                + ", type " + mRealPushType + ", channel " + mRealSignChannel + ", convert " + mMaxConvertTimesOneDay + "]";
    }
}
