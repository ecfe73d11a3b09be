// Stand-in for the mediation host SDK's ad base class; not the real SDK.
package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationAdListener;
import java.util.Map;

public class MediationAdBase implements MediationAd {
    private int sourceId = 32;
    private String sourceName = "";
    private double costPerMille;
    private int revenuePrecision;
    private String unitId = "";
    private String creativeId;
    private Map<String, Object> extras;
    private MediationAdListener listener;
    public boolean destroyed;

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public double getCostPerMille() {
        return costPerMille;
    }

    public void setCostPerMille(double costPerMille) {
        this.costPerMille = costPerMille;
    }

    public int getRevenuePrecision() {
        return revenuePrecision;
    }

    public void setRevenuePrecision(int revenuePrecision) {
        this.revenuePrecision = revenuePrecision;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public MediationAdListener getListener() {
        return listener;
    }

    public void setListener(MediationAdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
