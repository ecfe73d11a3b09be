// Stand-in for the mediation host SDK's ad event listener; not the real SDK.
package com.velvovik.mediation.api;

import android.app.Activity;
import com.cleversolutions.ads.AdError;
import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.core.MediationAd;

public interface MediationAdListener {
    default String getLogTag() {
        return "Host";
    }

    default ContextService getContextService() {
        return MediationAdFactory.getContextService();
    }

    /** The current activity, or null after the show is failed with code 13. */
    default Activity requireUIContext(MediationAd ad) {
        Activity activity = getContextService().getActivityOrNull();
        if (activity == null) onAdFailedToShow(ad, new AdError(13));
        return activity;
    }

    void onAdFailedToShow(MediationAd ad, AdError error);

    void onAdShowed(MediationAd ad);

    void onAdImpression(MediationAd ad);

    void onAdClicked(MediationAd ad);

    void onUserEarnedReward(MediationAd ad);

    void onAdDismissed(MediationAd ad);
}
