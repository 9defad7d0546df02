/*
 * Holds one location package in the same shape as GatewayPackage_locationEntity, but only with the
 * Longitude spelling: ids, raw and corrected coordinates, time strings, base station and location
 * text, and two private flags. It shares no supertype with that class, so values move between the
 * two only by copying field by field. Each accessor only reads or writes one field.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;
import java.util.UUID;

public class WebGatewayPackage_locationEntity implements Serializable {

    /**
     * An explicit no-argument constructor that leaves every field at its default: null for CarNo,
     * PKID and the other strings, 0 for CarID and the coordinates, and false for both flags.
     */
    public WebGatewayPackage_locationEntity() {
    }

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
     * PKID holds a UUID object, so a text id needs UUID.fromString first, which throws
     * IllegalArgumentException on malformed input.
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
        this.OperTypeID = operTypeID;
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
    public double Longitude;
    public double Latitude;
    public double Longitude_Correct;
    public double Latitude_Correct;
    public String OccurTime;
    public String RecvShorTime;
    public String RecvTime;
    public String BaseStation;
    public String Location;
    /**
     * Private unlike the other fields, so isIsGPS/setIsGPS and isIsComplete/setIsComplete are the
     * only way to reach them. Under JavaBeans naming the properties are isGPS and isComplete.
     */
    private boolean IsGPS;
    private boolean IsComplete;

}
