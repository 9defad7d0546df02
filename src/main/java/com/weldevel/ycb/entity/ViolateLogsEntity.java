/*
 * Holds one violate-log entry for a car: an ID string, CarID, order index, date, address and info
 * text, score, fine amount, handle info, last-update time and a push flag. All fields are private,
 * and each accessor just reads or writes one field.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

public class ViolateLogsEntity implements Serializable {
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public long getCarID() {
        return CarID;
    }

    public void setCarID(long CarID) {
        this.CarID = CarID;
    }

    public int getOrderIndex() {
        return OrderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        OrderIndex = orderIndex;
    }

    public String getViolateDate() {
        return ViolateDate;
    }

    public void setViolateDate(String violateDate) {
        ViolateDate = violateDate;
    }

    public String getViolateAddress() {
        return ViolateAddress;
    }

    public void setViolateAddress(String violateAddress) {
        ViolateAddress = violateAddress;
    }

    public String getViolateInfo() {
        return ViolateInfo;
    }

    public void setViolateInfo(String violateInfo) {
        ViolateInfo = violateInfo;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }

    /**
     * Fines is a double, so decimal amounts are stored as binary approximations; for example, 0.1
     * + 0.2 gives 0.30000000000000004, so round when summing or displaying.
     */
    public double getFines() {
        return Fines;
    }

    public void setFines(double fines) {
        Fines = fines;
    }

    public String getHandleInfo() {
        return HandleInfo;
    }

    public void setHandleInfo(String handleInfo) {
        HandleInfo = handleInfo;
    }

    public String getLastUpdateTime() {
        return LastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        LastUpdateTime = lastUpdateTime;
    }

    public boolean isIsPush() {
        return IsPush;
    }

    public void setIsPush(boolean isPush) {
        IsPush = isPush;
    }

    /**
     * ID is a String while CarID is a long, so the two keys use different types. A new instance
     * holds null and 0 in them.
     */
    private String ID;
    private long CarID;
    private int OrderIndex;
    private String ViolateDate;
    private String ViolateAddress;
    private String ViolateInfo;
    private int Score;
    private double Fines;
    private String HandleInfo;
    private String LastUpdateTime;
    private boolean IsPush;

}
