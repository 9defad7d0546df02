/*
 * Serializable holder for one vehicle alarm record: which device and car raised it, when, what
 * type, where, and a status. It only stores values through getters and setters; nothing here
 * validates, parses or converts them.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

/**
 * 车辆的报警日志实体类
 */
public class AlarmLogEntity implements Serializable {
	
	private String Tid;
	private String CarNo;
	private long CarID;
	/**
	 * Kept as the text received; no date parsing happens here.
	 */
	private String AlarmTime;
	private String AlarmTypeName;
	/**
	 * Public, unlike the other fields, so code can read or write it directly as well as through
	 * getAlarmType.
	 */
	public int AlarmType;
	private double Longitude;
	private double Latitude;
	/**
	 * A second coordinate pair stored beside Longitude and Latitude; setting one pair never
	 * updates the other.
	 */
	private double Longitude_Correct;
	private double Latitude_Correct;
	private String Location;
	/**
	 * Read through isIsGPS, so bean-style tools see a property named isGPS rather than IsGPS.
	 */
	private boolean IsGPS;
	/**
	 * Numeric status code; its values are not defined in this class.
	 */
	private int Status;
	private String BaseStation;
	
	

	public String getTid() {
		return Tid;
	}
	public void setTid(String tid) {
		Tid = tid;
	}
	public String getCarNo() {
		return CarNo;
	}
	public void setCarNo(String carNo) {
		CarNo = carNo;
	}
	public long getCarID() {
		return CarID;
	}
	public void setCarID(long carID) {
		CarID = carID;
	}
	public String getAlarmTime() {
		return AlarmTime;
	}
	public void setAlarmTime(String alarmTime) {
		AlarmTime = alarmTime;
	}
	public String getAlarmTypeName() {
		return AlarmTypeName;
	}
	public void setAlarmTypeName(String alarmTypeName) {
		AlarmTypeName = alarmTypeName;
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
	public boolean isIsGPS() {
		return IsGPS;
	}
	public void setIsGPS(boolean isGPS) {
		IsGPS = isGPS;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public String getBaseStation() {
		return BaseStation;
	}
	public void setBaseStation(String baseStation) {
		BaseStation = baseStation;
	}
	/**
	 * @return the alarmType
	 */
	
	public int getAlarmType() {
		return AlarmType;
	}
	/**
	 * @param alarmType the alarmType to set
	 */
	public void setAlarmType(int alarmType) {
		AlarmType = alarmType;
	}
	
	
}
