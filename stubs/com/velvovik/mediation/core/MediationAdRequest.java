// Stand-in for the mediation host SDK: one plain request that serves every request type; not the real SDK.
package com.velvovik.mediation.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdSize;
import com.velvovik.mediation.api.MediationAdFactory;
import com.velvovik.mediation.api.MediationAdLoadCallback;
import com.velvovik.sdk.AdFormat;

public class MediationAdRequest implements MediationBannerAdRequest, MediationInterstitialAdRequest,
        MediationRewardedAdRequest, MediationAdBidRequest {
    public final AdFormat format;
    public final String unitId;
    public final String unitLabel;
    public double floor;
    public String bidResponse;
    public int adSizeId;
    public AdSize adSize = new AdSize(320, 50, false, false);
    public int sourceId;
    /** Where the results go besides the fields below, for a core request. */
    public MediationAdLoadCallback callback;
    public MediationAd loaded;
    public AdError error;

    public MediationAdRequest(AdFormat format, String unitId, String unitLabel) {
        this.format = format;
        this.unitId = unitId;
        this.unitLabel = unitLabel;
    }

    public String getUnitId() { return unitId; }

    public String getUnitLabel() { return unitLabel; }

    public AdFormat getFormat() { return format; }

    public double getFloor() { return floor; }

    public String getBidResponse() { return bidResponse; }

    public int getAdSizeId() { return adSizeId; }

    public AdSize getAdSize() { return adSize; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public int getSourceId() { return sourceId; }

    public void setSourceId(int sourceId) { this.sourceId = sourceId; }

    public String getLogTag() { return format.getLabel() + " > " + unitLabel; }

    public Context getContext() { return MediationAdFactory.getContextService().getContext(); }

    public MediationBannerAdRequest forBannerAd() { return this; }

    public MediationScreenAdRequest forScreenAd() { return this; }

    public ViewGroup.LayoutParams createAdLayout() {
        float density = getContext().getResources().getDisplayMetrics().density;
        return new ViewGroup.LayoutParams(Math.round(adSize.getWidth() * density),
                Math.round(adSize.getHeight() * density));
    }

    public Activity requireUIContext() {
        Activity activity = MediationAdFactory.getContextService().getActivityOrNull();
        if (activity == null) onFailure(new AdError(13));
        return activity;
    }

    /** Begins the load, then serves the next queued core ad or fails with no fill. */
    public void initAndLoadAd(MediationAdLoadCallback callback) {
        this.callback = callback;
        callback.onAdLoadBegin(this, null);
        MediationAd ad = MediationAdFactory.coreAds.poll();
        if (ad != null) onSuccess(ad);
        else onFailure(AdError.NO_FILL);
    }

    public void onSuccess(MediationAd ad) {
        loaded = ad;
        if (callback != null) callback.onAdLoadSuccess(this, ad);
    }

    public void onFailure(AdError error) {
        this.error = error;
        if (callback != null) callback.onAdLoadFailure(this, error);
    }
}
