// Stand-in for the mediation host SDK's ad format; not the real SDK.
package com.velvovik.sdk;

public enum AdFormat {
    BANNER(0, "Banner"), INTERSTITIAL(1, "Interstitial"), REWARDED(2, "Rewarded");

    private final int value;
    private final String label;

    AdFormat(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAdView() {
        return this == BANNER;
    }
}
