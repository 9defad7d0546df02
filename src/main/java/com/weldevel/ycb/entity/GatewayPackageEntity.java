/*
 * Holds one gateway package record as a plain mutable value: every property is a public field with
 * a matching getter and setter, and each method only reads or writes its own field. Nothing checks
 * or converts values, so times stay as caller-supplied strings and the int flags take any value.
 * No state is shared and no call order is needed; setting a field directly or through its setter
 * has the same effect.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class's
 * shape; adding, removing or retyping a field or non-private member changes it, and instances
 * serialized before the change then fail to load.
 */
public class GatewayPackageEntity implements Serializable {

    public String ReceiveTime;

    public String getIsResponseName() {
        return IsResponseName;
    }

    public void setIsResponseName(String isResponseName) {
        IsResponseName = isResponseName;
    }

    /**
     * The only field with an initial value: on a new instance getIsResponseName() returns "",
     * while every other String getter returns null and the numeric getters return 0.
     */
    public String IsResponseName="";

    public String getReceiveTime() {
        return ReceiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        ReceiveTime = receiveTime;
    }

    public String getPKID() {
        return PKID;
    }

    public void setPKID(String PKID) {
        this.PKID = PKID;
    }

    public int getRS() {
        return RS;
    }

    public void setRS(int RS) {
        this.RS = RS;
    }

    public String getOccurTime() {
        return OccurTime;
    }

    public void setOccurTime(String occurTime) {
        OccurTime = occurTime;
    }

    public String getOperTypeID() {
        return OperTypeID;
    }

    public void setOperTypeID(String operTypeID) {
        OperTypeID = operTypeID;
    }

    public String getOperType() {
        return OperType;
    }

    public void setOperType(String operType) {
        OperType = operType;
    }

    public String getTid() {
        return Tid;
    }

    public void setTid(String tid) {
        Tid = tid;
    }

    public long getSeq() {
        return Seq;
    }

    public void setSeq(long seq) {
        Seq = seq;
    }

    public int getSendTimes() {
        return SendTimes;
    }

    public void setSendTimes(int sendTimes) {
        SendTimes = sendTimes;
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

    public int getIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        IsSuccess = isSuccess;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        ResponseMessage = responseMessage;
    }

    public String getExcetionMessage() {
        return ExcetionMessage;
    }

    public void setExcetionMessage(String excetionMessage) {
        ExcetionMessage = excetionMessage;
    }

    public int getIsResponse() {
        return IsResponse;
    }

    public void setIsResponse(int isResponse) {
        IsResponse = isResponse;
    }

    public String getView_CarNo() {
        return View_CarNo;
    }

    public void setView_CarNo(String view_CarNo) {
        View_CarNo = view_CarNo;
    }

    public String PKID;
    public int RS;
    public String OccurTime;
    public String OperTypeID;
    public String OperType;
    public String Tid;
    public long Seq;
    public int SendTimes;
    public String RefID;
    public String Message;
    public int IsSuccess;
    public String ResponseMessage;
    public String ExcetionMessage;
    public int IsResponse;
    public String View_CarNo;
}
