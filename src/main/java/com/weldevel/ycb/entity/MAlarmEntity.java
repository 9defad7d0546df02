/*
 * Holds one positioned record: raw and corrected coordinates, an occur time and location text, a
 * Tid and car number, and push and GPS flags. Every field is private, and each accessor only reads
 * or writes its own field without any checks.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

public class MAlarmEntity implements Serializable {

    public String getOccurTime() {
        return OccurTime;
    }

    public void setOccurTime(String occurTime) {
        OccurTime = occurTime;
    }

    /**
     * IsPush starts false on a new instance, and its pair isIsPush/setIsPush follows the
     * is-prefixed boolean getter form.
     */
    public boolean isIsPush() {
        return IsPush;
    }

    public void setIsPush(boolean isPush) {
        IsPush = isPush;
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
     * IsGPS is an int here rather than a boolean as in LocationEntity. Any int is accepted, and no
     * mapping to true or false is applied.
     */
    public int getIsGPS() {
        return IsGPS;
    }

    public void setIsGPS(int isGPS) {
        IsGPS = isGPS;
    }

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

    private double Longitude;
    private double Latitude;
    private double Longitude_Correct;
    private double Latitude_Correct;
    private String OccurTime;
    private String Location;
    private int IsGPS;
    private String Tid;
    private String CarNo;
    private boolean IsPush;

}
