package com.zenbetra.armeetin.http.model;

import java.util.List;
import java.util.Map;

/**
 * Payload of areas with their counters keyed by string. Both stay null when the JSON omits them.
 */
public class HDDragArea {
	
	private List<HDArea> list;
	private Map<String, HDAreaCounter> counts;
	
	/**
	 * @return the list
	 */
	public List<HDArea> getList() {
		return list;
	}
	/**
	 * @param list the list to set
	 */
	public void setList(List<HDArea> list) {
		this.list = list;
	}
	/**
	 * @return the counts
	 */
	public Map<String, HDAreaCounter> getCounts() {
		return counts;
	}
	/**
	 * @param counts the counts to set
	 */
	public void setCounts(Map<String, HDAreaCounter> counts) {
		this.counts = counts;
	}

}
