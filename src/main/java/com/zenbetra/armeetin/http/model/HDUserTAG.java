/*
 * Holds two tag lists, female and male, each null until it is set.
 */
package com.zenbetra.armeetin.http.model;

import com.zenbetra.armeetin.model.IDTagModel;

import java.util.List;

/**
 * 个人标签
 */
public class HDUserTAG {

	/*
	 * 女
	 */
	private List<IDTagModel> female;
	/*
	 * 男
	 */
	private List<IDTagModel> male;
	
	public List<IDTagModel> getFemale() {
		return female;
	}
	public void setFemale(List<IDTagModel> female) {
		this.female = female;
	}
	public List<IDTagModel> getMale() {
		return male;
	}
	public void setMale(List<IDTagModel> male) {
		this.male = male;
	}
}
