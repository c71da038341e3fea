/*
 * Pairs a config version number with raw settings kept as an untyped Gson JsonObject tree rather
 * than mapped fields.
 */
package com.zenbetra.armeetin.http.model;

import com.google.gson.JsonObject;

public class HDConfig {

    private int configVersion;
    private JsonObject config;

    public JsonObject getConfig() {
        return config;
    }

    public void setConfig(JsonObject config) {
        this.config = config;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }
}
