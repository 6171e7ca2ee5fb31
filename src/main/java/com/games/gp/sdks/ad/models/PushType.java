package com.games.gp.sdks.ad.models;

/**
 * Ad kinds. The constant names are part of the contract: keys such as "Video_2" (AdController) and
 * "AD_z1__info" (ApplovinManager) are built from name() and toString().
 */
public enum PushType {
    Null(0),
    AD(1),
    Video(2),
    Banner(3),
    Native(4);

    /**
     * The value matches the "push_type" ints of the config and the adtype passed to
     * AdResultCallback.
     */
    public final int value;

    PushType(int value) {
        this.value = value;
    }

    /**
     * Unknown values, including the -1 default of optInt, give Null.
     */
    public static PushType Parse(int value) {
        // 0 maps to Null, the same as any unknown value.
        for (PushType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Null;
    }
}
