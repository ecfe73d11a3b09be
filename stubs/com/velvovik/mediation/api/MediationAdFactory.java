// Stand-in for the mediation host SDK's factory of core requests; not the real SDK.
package com.velvovik.mediation.api;

import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.MediationAdBid;
import com.velvovik.mediation.core.MediationAdRequest;
import com.velvovik.mediation.core.MediationAdUnitRequest;
import com.velvovik.sdk.AdFormat;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class MediationAdFactory {
    public static boolean devLogs;
    public static ContextService contextService;
    /** Core ads that the host's core mediation serves, one a request, in order. */
    public static final ArrayDeque<MediationAd> coreAds = new ArrayDeque<>();

    private MediationAdFactory() {
    }

    public static boolean isDevLogsEnabled() {
        return devLogs;
    }

    public static ContextService getContextService() {
        return contextService;
    }

    public static Map<String, Object> buildExtras(int sourceId, String unitLabel, String network) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("sourceId", sourceId);
        extras.put("unitLabel", unitLabel);
        extras.put("network", network);
        return extras;
    }

    public static MediationAdRequest buildRequest(AdFormat format) {
        return new MediationAdRequest(format, "", "Core");
    }

    /** The request through which the bid's content reaches the callback. */
    public static MediationAdRequest buildRequest(MediationAdBid bid, MediationAdLoadCallback callback,
                                                  MediationAdUnitRequest request) {
        MediationAdRequest content = new MediationAdRequest(request.getFormat(), request.getUnitId(),
                request.getUnitLabel());
        content.adSize = request.forBannerAd().getAdSize();
        content.callback = callback;
        return content;
    }
}
