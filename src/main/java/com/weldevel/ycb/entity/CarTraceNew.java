/*
 * Serializable record of one trip: start and end, time, distance, drive time, fuel used, average
 * fuel use and average speed. Every field, numeric ones included, is kept as a String, so callers
 * parse and format them; this class only stores what its setters receive.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

public class CarTraceNew implements Serializable{
	/**
	 * No field has a default, so any value never set stays null.
	 */
	private String end;
	private String begin;
	private String time;
	private String kilo;
	private String driveTime;
	private String oil;
	private String avgOil;
	private String avgSpeed;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getKilo() {
		return kilo;
	}

	public void setKilo(String kilo) {
		this.kilo = kilo;
	}

	public String getDriveTime() {
		return driveTime;
	}

	public void setDriveTime(String driveTime) {
		this.driveTime = driveTime;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public String getAvgOil() {
		return avgOil;
	}

	public void setAvgOil(String avgOil) {
		this.avgOil = avgOil;
	}

	public String getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(String avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
}
