/*
 * Carries the IM server, the REST server, a config object and an int config version. config is
 * kept as a raw Gson JsonObject, so readers look up its keys themselves. configVersion is 0 when
 * it is never set.
 */
package com.zenbetra.armeetin.http.model;

import com.google.gson.JsonObject;

public class HDRoute {

	private HDIMServer imserver;

	private HDRestServer restserver;

	private JsonObject config;
	
	private int configVersion;
	
	public HDIMServer getImserver() {
		return imserver;
	}
	public void setImserver(HDIMServer imserver) {
		this.imserver = imserver;
	}
	public HDRestServer getRestserver() {
		return restserver;
	}
	
	public void setRestserver(HDRestServer restserver) {
		this.restserver = restserver;
	}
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
