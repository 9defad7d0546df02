/*
 * A plain holder for a single city name, with a getter and a setter.
 */
package com.weldevel.ycb.entity;

/**
 * The city the Baidu location service last reported.
 */
public class BaiduLBSLocationEntity {
	private String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
