// Stand-in for the ironSource/LevelPlay ad SDK's custom network ad data; not the real SDK.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

public class AdData {
    private final Map<String, Object> adUnitData;
    private final Map<String, String> configuration;

    public AdData(Map<String, Object> adUnitData, Map<String, String> configuration) {
        this.adUnitData = adUnitData;
        this.configuration = configuration;
    }

    public Map<String, Object> getAdUnitData() {
        return adUnitData;
    }

    public String getString(String key) {
        return configuration.get(key);
    }
}
