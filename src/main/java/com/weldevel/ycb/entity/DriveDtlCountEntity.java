/*
 * Serializable record of one bad-driving event: when it happened, its event type code, a score, a
 * remark and how long it lasted. It only stores these values; the event type codes and duration
 * units are not defined here.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

/**
 * 车辆不良驾驶统计Entity
 */
public class DriveDtlCountEntity implements Serializable {

	private String OccurTime;
	private int EventType;
	private int Score;
	private String Remark;
	private int KeepTime;
	
	
	public String getOccurTime() {
		return OccurTime;
	}
	public void setOccurTime(String occurTime) {
		OccurTime = occurTime;
	}
	public int getEventType() {
		return EventType;
	}
	public void setEventType(int eventType) {
		EventType = eventType;
	}
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public int getKeepTime() {
		return KeepTime;
	}
	public void setKeepTime(int keepTime) {
		KeepTime = keepTime;
	}
	
}
