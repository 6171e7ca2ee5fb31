// Stand-in for IronSource: the placement a rewarded video was shown from.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    public String getPlacementId() {
        return name;
    }
}
