// Stand-in for the mediation host SDK's banner request; not the real SDK.
package com.velvovik.mediation.core;

import android.view.ViewGroup;
import com.cleversolutions.ads.AdSize;

public interface MediationBannerAdRequest extends MediationAdUnitRequest {
    int getAdSizeId();

    AdSize getAdSize();

    ViewGroup.LayoutParams createAdLayout();
}
