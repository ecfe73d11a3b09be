// Stand-in for the mediation host SDK's loaded ad; not the real SDK.
package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationAdListener;
import java.util.Map;

public interface MediationAd {
    int getSourceId();

    void setSourceId(int sourceId);

    String getSourceName();

    void setSourceName(String sourceName);

    double getCostPerMille();

    void setCostPerMille(double costPerMille);

    int getRevenuePrecision();

    void setRevenuePrecision(int revenuePrecision);

    String getUnitId();

    void setUnitId(String unitId);

    String getCreativeId();

    void setCreativeId(String creativeId);

    Map<String, Object> getExtras();

    void setExtras(Map<String, Object> extras);

    MediationAdListener getListener();

    void setListener(MediationAdListener listener);

    void destroy();
}
