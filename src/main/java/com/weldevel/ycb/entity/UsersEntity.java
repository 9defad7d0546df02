/*
 * Profile of the signed-in user: numeric id, login name, display name, mobile, province and city.
 * Every field is public and has a getter and a setter, so it can be filled from JSON by key and
 * changed afterwards. Being Serializable, it can be written with Java serialisation.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

/**
 * The signed-in user, read with Gson from the "user" object of the Login reply, so the fields
 * carry the reply's keys. An empty UserName sends the user to FistLogin first.
 */
public class UsersEntity implements Serializable {
	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getShowName() {
		return ShowName;
	}

	public void setShowName(String showName) {
		ShowName = showName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public int UserID;
	public String UserName;
	public String ShowName;
	public String Mobile;
	public String Province;
	public String City;
}
