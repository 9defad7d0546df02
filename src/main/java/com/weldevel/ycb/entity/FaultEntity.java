/*
 * Serializable record of one vehicle fault: ids, code, car, when it occurred and when it cleared,
 * clear and push flags, and descriptive texts. It only stores values through getters and setters,
 * with no parsing or checks.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

/**
 * 故障Entity
 */
public class FaultEntity implements Serializable{

	
	private String FID;
	private String FCode;
	private String CarNo;
	private String OccurTime;
	/**
	 * ClearTime and IsClear are independent fields; nothing here sets one from the other, so a
	 * record can be flagged cleared with no clear time.
	 */
	private String ClearTime;
	private String Tid;
	/**
	 * The boolean getters are named isIsClear and isIsPush, so bean-style tools see properties
	 * named isClear and isPush.
	 */
	private boolean IsClear;
	private boolean IsPush;
	/**
	 * These text fields are kept as given; nothing in this class fills or checks them.
	 */
	private String CH_Definition;
	private String Meaning;
	private String Category;
	private String Reason;
	private String Resolution;
	
	
	public String getFID() {
		return FID;
	}
	public void setFID(String fID) {
		FID = fID;
	}
	public String getFCode() {
		return FCode;
	}
	public void setFCode(String fCode) {
		FCode = fCode;
	}
	public String getTid() {
		return Tid;
	}
	public void setTid(String tid) {
		Tid = tid;
	}
	public boolean isIsClear() {
		return IsClear;
	}
	public void setIsClear(boolean isClear) {
		IsClear = isClear;
	}
	public boolean isIsPush() {
		return IsPush;
	}
	public void setIsPush(boolean isPush) {
		IsPush = isPush;
	}
	public String getCH_Definition() {
		return CH_Definition;
	}
	public void setCH_Definition(String cH_Definition) {
		CH_Definition = cH_Definition;
	}
	public String getMeaning() {
		return Meaning;
	}
	public void setMeaning(String meaning) {
		Meaning = meaning;
	}
	public String getCategory() {
		return Category;
	}
	public void setCategory(String category) {
		Category = category;
	}
	public String getReason() {
		return Reason;
	}
	public void setReason(String reason) {
		Reason = reason;
	}
	public String getResolution() {
		return Resolution;
	}
	public void setResolution(String resolution) {
		Resolution = resolution;
	}
	public String getCarNo() {
		return CarNo;
	}
	public void setCarNo(String carNo) {
		CarNo = carNo;
	}
	public String getOccurTime() {
		return OccurTime;
	}
	public void setOccurTime(String occurTime) {
		OccurTime = occurTime;
	}
	public String getClearTime() {
		return ClearTime;
	}
	public void setClearTime(String clearTime) {
		ClearTime = clearTime;
	}
	
	
	
}
