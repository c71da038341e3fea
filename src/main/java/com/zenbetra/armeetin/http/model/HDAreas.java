package com.zenbetra.armeetin.http.model;

import java.util.List;
import java.util.Map;

/**
 * Area payload with the user's area, the home area, a list of areas and counters keyed by string.
 * Fields missing from the JSON stay null.
 */
public class HDAreas {
	
	private HDArea myArea;
	
	private List<HDArea> list;
	private Map<String, HDAreaCounter> counts;
	
	private HDArea home;

	/**
	 * @return the myArea
	 */
	public HDArea getMyArea() {
		return myArea;
	}

	/**
	 * @param myArea the myArea to set
	 */
	public void setMyArea(HDArea myArea) {
		this.myArea = myArea;
	}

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

	/**
	 * @return the home
	 */
	public HDArea getHome() {
		return home;
	}

	/**
	 * @param home the home to set
	 */
	public void setHome(HDArea home) {
		this.home = home;
	}
	
}
