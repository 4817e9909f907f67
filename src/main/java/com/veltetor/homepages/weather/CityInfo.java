/*
 * Holds one city entry parsed from the bundled city JSON; it is Serializable, and only the Chinese
 * name and the city ID have getters.
 */
package com.veltetor.homepages.weather;

import java.io.Serializable;

public class CityInfo implements Serializable {
	private String chineseName;
	private String pinyin;
	private String pinyinInitials;
	private String cityId;
	/**
	 * Set to the second-level JSON key that the city's entry sits under, while letter is set to
	 * the top-level key above it.
	 */
	private String group;
	private String letter;

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setPinyinInitials(String pinyinInitials) {
		this.pinyinInitials = pinyinInitials;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

}
