/*
 * Serializable detail of one driving event at a point: when it was created, its numeric event
 * type, two coordinate pairs, a place text, a GPS flag and two display names. Values are stored as
 * given, with no conversion.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

public class DriveDtlEntity implements Serializable {
	
	private String CreateDate;
	private int EventType;
	private double Longitude;
	private double Latitude;
	/**
	 * Stored beside Longitude and Latitude with no link between them; each pair is set on its own.
	 */
	private double Longitude_Correct;
	private double Latitude_Correct;
	private String Location;
	private boolean IsGPS;
	/**
	 * The two names are kept apart from EventType; nothing here maps the code to either name, so
	 * they stay consistent only if the caller sets them together.
	 */
	private String BadTypeName;//不良驾驶类型
	private String EventTypeName;//事件类型
	
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public int getEventType() {
		return EventType;
	}
	public void setEventType(int eventType) {
		EventType = eventType;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public double getLongitude_Correct() {
		return Longitude_Correct;
	}
	public void setLongitude_Correct(double longitude_Correct) {
		Longitude_Correct = longitude_Correct;
	}
	public double getLatitude_Correct() {
		return Latitude_Correct;
	}
	public void setLatitude_Correct(double latitude_Correct) {
		Latitude_Correct = latitude_Correct;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	/**
	 * Getter named isIsGPS, so bean-style tools see the property as isGPS.
	 */
	public boolean isIsGPS() {
		return IsGPS;
	}
	public void setIsGPS(boolean isGPS) {
		IsGPS = isGPS;
	}
	/**
	 * @return the badTypeName
	 */
	public String getBadTypeName() {
		return BadTypeName;
	}
	/**
	 * @param badTypeName the badTypeName to set
	 */
	public void setBadTypeName(String badTypeName) {
		BadTypeName = badTypeName;
	}
	/**
	 * @return the eventTypeName
	 */
	public String getEventTypeName() {
		return EventTypeName;
	}
	/**
	 * @param eventTypeName the eventTypeName to set
	 */
	public void setEventTypeName(String eventTypeName) {
		EventTypeName = eventTypeName;
	}
	
	
}
