// Stand-in for the mediation host SDK's ad request; not the real SDK.
package com.velvovik.mediation.core;

import android.app.Activity;
import android.content.Context;
import com.cleversolutions.ads.AdError;
import com.velvovik.sdk.AdFormat;

public interface MediationAdUnitRequest {
    String getUnitId();

    String getUnitLabel();

    AdFormat getFormat();

    double getFloor();

    String getBidResponse();

    String getLogTag();

    Context getContext();

    MediationBannerAdRequest forBannerAd();

    MediationScreenAdRequest forScreenAd();

    /** The current activity, or null after the request is failed with code 13. */
    Activity requireUIContext();

    void onSuccess(MediationAd ad);

    void onFailure(AdError error);
}
