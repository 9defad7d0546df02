/*
 * Carries one location package keyed by CarID and CarNo, with raw and corrected coordinates, occur
 * and receive times as strings, base station and location text, and two flags. Each accessor only
 * reads or writes its own field, so no value is validated, converted or derived from another. Most
 * fields are public and can be set without the setters. The two boolean flags are private and can
 * be reached only through isIsGPS/setIsGPS and isIsComplete/setIsComplete.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;
import java.util.UUID;

public class GatewayPackage_locationEntity implements Serializable {

    public long getCarID() {
        return CarID;
    }

    public void setCarID(long carID) {
        CarID = carID;
    }

    public String getCarNo() {
        return CarNo;
    }

    public void setCarNo(String carNo) {
        CarNo = carNo;
    }

    /**
     * PKID is a java.util.UUID here, while GatewayPackageEntity keeps PKID as a String. Moving a
     * value between the two needs UUID.toString() or UUID.fromString(), and fromString throws
     * IllegalArgumentException on malformed text.
     */
    public UUID getPKID() {
        return PKID;
    }

    public void setPKID(UUID PKID) {
        this.PKID = PKID;
    }

    public String getRefID() {
        return RefID;
    }

    public void setRefID(String refID) {
        RefID = refID;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getTid() {
        return Tid;
    }

    public void setTid(String tid) {
        Tid = tid;
    }

    public String getOperTypeID() {
        return OperTypeID;
    }

    public void setOperTypeID(String operTypeID) {
        OperTypeID = operTypeID;
    }

    /**
     * Longtitude and Longitude, and their two _Correct variants, are four separate fields with
     * separate accessors. For example, setLongtitude(120.5) leaves getLongitude() at 0.0, so a
     * reader must use the same spelling as the writer.
     */
    public double getLongtitude() {
        return Longtitude;
    }

    public void setLongtitude(double longtitude) {
        Longtitude = longtitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongtitude_Correct() {
        return Longtitude_Correct;
    }

    public void setLongtitude_Correct(double longtitude_Correct) {
        Longtitude_Correct = longtitude_Correct;
    }

    public double getLatitude_Correct() {
        return Latitude_Correct;
    }

    public void setLatitude_Correct(double latitude_Correct) {
        Latitude_Correct = latitude_Correct;
    }

    public String getOccurTime() {
        return OccurTime;
    }

    public void setOccurTime(String occurTime) {
        OccurTime = occurTime;
    }

    public String getRecvShorTime() {
        return RecvShorTime;
    }

    public void setRecvShorTime(String recvShorTime) {
        RecvShorTime = recvShorTime;
    }

    public String getRecvTime() {
        return RecvTime;
    }

    public void setRecvTime(String recvTime) {
        RecvTime = recvTime;
    }

    public String getBaseStation() {
        return BaseStation;
    }

    public void setBaseStation(String baseStation) {
        BaseStation = baseStation;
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

    public boolean isIsComplete() {
        return IsComplete;
    }

    public void setIsComplete(boolean isComplete) {
        IsComplete = isComplete;
    }

    public long CarID;
    public String CarNo;
    public UUID PKID;
    public String RefID;
    public String Message;
    public String Tid;
    public String OperTypeID;
    public double Longtitude;
    public double Latitude;
    public double Longtitude_Correct;
    public double Latitude_Correct;
    public String OccurTime;
    public String RecvShorTime;
    public String RecvTime;
    public String BaseStation;
    public String Location;
    /**
     * Private, unlike the fields above. Under JavaBeans naming, isIsGPS/setIsGPS and
     * isIsComplete/setIsComplete describe properties named isGPS and isComplete.
     */
    private boolean IsGPS;
    private boolean IsComplete;

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLongitude_Correct() {
        return Longitude_Correct;
    }

    public void setLongitude_Correct(double longitude_Correct) {
        Longitude_Correct = longitude_Correct;
    }

    public double Longitude;
    public double Longitude_Correct;

}
