/*
 * Holds one position: raw and corrected longitude and latitude, a time string, a location text and
 * a GPS flag. All fields are private and reached only through plain getters and setters that
 * neither check nor convert.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

public class LocationEntity implements Serializable{

    public String getOccurTime() {
        return OccurTime;
    }

    public void setOccurTime(String occurTime) {
        OccurTime = occurTime;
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
     * Under JavaBeans naming, this pair describes a boolean property named isGPS, which starts
     * false. MAlarmEntity keeps a field of the same name as an int, so copying between the two
     * classes needs an explicit conversion.
     */
    public boolean isIsGPS() {
        return IsGPS;
    }

    public void setIsGPS(boolean isGPS) {
        IsGPS = isGPS;
    }

    private double Longitude;
    private double Latitude;
    private double Longitude_Correct;
    private double Latitude_Correct;
    private String OccurTime;
    private String Location;
    private boolean IsGPS;
}
