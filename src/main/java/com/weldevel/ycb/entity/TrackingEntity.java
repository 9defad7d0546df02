/*
 * Holds one tracking record: CarID and CarNo, a create-date string, a position count, an int
 * SpitDate, a terminal number and a track code. All fields are private behind plain accessors.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

public class TrackingEntity implements Serializable {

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

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getPositionCount() {
        return PositionCount;
    }

    public void setPositionCount(int positionCount) {
        PositionCount = positionCount;
    }

    /**
     * SpitDate is an int while CreateDate is a String, so the two cannot be compared without
     * converting one of them. Neither value is parsed or checked here.
     */
    public int getSpitDate() {
        return SpitDate;
    }

    public void setSpitDate(int spitDate) {
        SpitDate = spitDate;
    }

    public String getTerminalNum() {
        return TerminalNum;
    }

    public void setTerminalNum(String terminalNum) {
        TerminalNum = terminalNum;
    }

    public String getTrackCode() {
        return TrackCode;
    }

    public void setTrackCode(String trackCode) {
        TrackCode = trackCode;
    }

    private long CarID;
    private String CarNo;
    private String CreateDate;
    private int PositionCount;
    private int SpitDate;
    private String TerminalNum;
    private String TrackCode;

}
