/*
 * Holds one user and car binding: ID, UserID, CarsID, TermSerial, CarNo, Mobile, AlarmMobile,
 * names, RoleID, SIMNO and four status flags, each flag paired with a change-time string.
 * Accessors only read or write their own fields. toString returns CarNo, so the object turns into
 * text as its car number. Every field except VType is public, so most can be changed without the
 * setters.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

public class UserCarsEntity implements Serializable {
    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public long getCarsID() {
        return CarsID;
    }

    public void setCarsID(long carsID) {
        CarsID = carsID;
    }

    public String getTermSerial() {
        return TermSerial;
    }

    public void setTermSerial(String termSerial) {
        TermSerial = termSerial;
    }

    public String getCarNo() {
        return CarNo;
    }

    public void setCarNo(String carNo) {
        CarNo = carNo;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getShowName() {
        return ShowName;
    }

    public void setShowName(String showName) {
        ShowName = showName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public boolean isIsOnline() {
        return IsOnline;
    }

    public void setIsOnline(boolean isOnline) {
        IsOnline = isOnline;
    }

    public String getAlarmMobile() {
        return AlarmMobile;
    }

    public void setAlarmMobile(String alarmMobile) {
        AlarmMobile = alarmMobile;
    }

    public boolean isIsLock() {
        return IsLock;
    }

    public void setIsLock(boolean isLock) {
        IsLock = isLock;
    }

    public int getRoleID() {
        return RoleID;
    }

    public void setRoleID(int roleID) {
        RoleID = roleID;
    }

    public String getSIMNO() {
        return SIMNO;
    }

    public void setSIMNO(String SIMNO) {
        this.SIMNO = SIMNO;
    }

    public boolean isIsUseTCDX() {
        return IsUseTCDX;
    }

    public void setIsUseTCDX(boolean isUseTCDX) {
        IsUseTCDX = isUseTCDX;

    }

    /**
     * isActivation()/setActivation() map to the field isActivation, which under JavaBeans naming
     * gives a property called activation. The other flags use isIsX accessor names and become isX
     * properties.
     */
    public boolean isActivation() {
        return isActivation;
    }

    public void setActivation(boolean activation) {
        isActivation = activation;
    }

    public long ID;
    public int UserID;
    public long CarsID;
    public String TermSerial;
    public String CarNo;
    public String Mobile;
    public String ShowName;
    public String UserName;
    public boolean IsOnline;
    public String AlarmMobile;
    public boolean IsLock;
    public int RoleID;
    public String SIMNO;
    public boolean IsUseTCDX;
    public boolean isActivation;

    /**
     * A second getter for IsOnline beside isIsOnline(). Both read the same field, so they always
     * agree, and getIsLock() below does the same for IsLock.
     */
    public boolean getIsOnline(){
        return IsOnline;
    }
    public boolean getIsLock(){
        return IsLock;
    }

    /**
     * Returns CarNo unchanged, so an instance with no car number yields null here, and string
     * concatenation of the object then shows "null".
     */
    @Override
    public String toString() {
        return CarNo;
    }

    public int getVType() {
        return VType;
    }

    public void setVType(int VType) {
        this.VType = VType;
    }

    /**
     * The only private field in this class; a new instance holds 0.
     */
    private int VType;


    public String getLockChangeTime() {
        return LockChangeTime;
    }

    public void setLockChangeTime(String lockChangeTime) {
        LockChangeTime = lockChangeTime;
    }

    public String getOnlineChageTime() {
        return OnlineChageTime;
    }

    public void setOnlineChageTime(String onlineChageTime) {
        OnlineChageTime = onlineChageTime;
    }

    public String getUserTCDXChangeTime() {
        return UserTCDXChangeTime;
    }

    public void setUserTCDXChangeTime(String userTCDXChangeTime) {
        UserTCDXChangeTime = userTCDXChangeTime;
    }

    public String getActivationTime() {
        return ActivationTime;
    }

    public void setActivationTime(String activationTime) {
        ActivationTime = activationTime;
    }

    /**
     * These change-time strings are kept apart from their flags. Setting IsLock, IsOnline,
     * IsUseTCDX or isActivation does not update them, so callers must set both.
     */
    public String LockChangeTime;

    public String OnlineChageTime;

    public String UserTCDXChangeTime;

    public String ActivationTime;
}
