/*
 * Serializable record of one drive: car and device ids, fuel, speed, mileage, harsh-event counts,
 * durations, start and stop times and places, score and rank. It also carries a list of point
 * events and a list of per-type event counts, built from the other entity classes here. Identity
 * rests on SID alone: equals and hashCode use it, and toString gives the start time.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆驾驶记录Entity
 */
public class DriveListEntity implements Serializable {

	private double FuelCon;// 设备数据的油耗
	private long DVID;
	private String SID;
	private String CarNo;
	private double AVGFuelCon;
	private double AVGSpeed;
	private double CurMileage;
	private double TotalMileage;
	private int FatigueTime;
	private int OverSpeedTime;
	private int SpeedupNum;
	private int BrakeNum;
	/**
	 * Numeric durations and their Str fields, such as DriveLen and DriveLenStr, are stored
	 * separately; setting one never updates the other.
	 */
	private long DriveLen;
	private int MAxSpeed;
	private int ZeroLen;
	private String StartTime;
	private String StopTime;
	private String StartPlace;
	private String StopPlace;
	/**
	 * avgNum is separate from the AVG fields and is not derived from them here.
	 */
	private int avgNum;
	private int Score;
	private String DriveLenStr;
	private String FatigueTimeStr;
	private String OverSpeedTimeStr;
	private String ZeroLenStr;
	private String Tid;
	/**
	 * Rank and RankBase are plain stored ints; no ranking is computed here.
	 */
	private int Rank;
	private int RankBase;
	/**
	 * Either list stays null until its setter is called; the getters return the stored list
	 * itself, so changes made through it reach this entity.
	 */
	private List<DriveDtlEntity> LstDtl;
	private List<DriveDtlCountEntity> LstDtlCount;
	
	public String getSID() {
		return SID;
	}

	public void setSID(String sID) {
		SID = sID;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getStopTime() {
		return StopTime;
	}

	public void setStopTime(String stopTime) {
		StopTime = stopTime;
	}

	public String getStartPlace() {
		return StartPlace;
	}

	public void setStartPlace(String startPlace) {
		StartPlace = startPlace;
	}

	public String getStopPlace() {
		return StopPlace;
	}

	public void setStopPlace(String stopPlace) {
		StopPlace = stopPlace;
	}

	public int getScore() {
		return Score;
	}

	public void setScore(int score) {
		Score = score;
	}

	public List<DriveDtlEntity> getLstDtl() {
		return LstDtl;
	}

	public void setLstDtl(List<DriveDtlEntity> lstDtl) {
		LstDtl = lstDtl;
	}

	public long getDVID() {
		return DVID;
	}

	public void setDVID(long dVID) {
		DVID = dVID;
	}

	public String getTid() {
		return Tid;
	}

	public void setTid(String tid) {
		Tid = tid;
	}

	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	public double getCurMileage() {
		return CurMileage;
	}

	public void setCurMileage(double curMileage) {
		CurMileage = curMileage;
	}

	public double getFuelCon() {
		return FuelCon;
	}

	public void setFuelCon(double fuelCon) {
		FuelCon = fuelCon;
	}

	public double getAVGFuelCon() {
		return AVGFuelCon;
	}

	public void setAVGFuelCon(double aVGFuelCon) {
		AVGFuelCon = aVGFuelCon;
	}

	public double getAVGSpeed() {
		return AVGSpeed;
	}

	public void setAVGSpeed(double aVGSpeed) {
		AVGSpeed = aVGSpeed;
	}

	public int getSpeedupNum() {
		return SpeedupNum;
	}

	public void setSpeedupNum(int speedupNum) {
		SpeedupNum = speedupNum;
	}

	public int getBrakeNum() {
		return BrakeNum;
	}

	public void setBrakeNum(int brakeNum) {
		BrakeNum = brakeNum;
	}

	public long getDriveLen() {
		return DriveLen;
	}

	public void setDriveLen(long driveLen) {
		DriveLen = driveLen;
	}

	public int getMAxSpeed() {
		return MAxSpeed;
	}

	public void setMAxSpeed(int mAxSpeed) {
		MAxSpeed = mAxSpeed;
	}

	public int getZeroLen() {
		return ZeroLen;
	}

	public void setZeroLen(int zeroLen) {
		ZeroLen = zeroLen;
	}

	/**
	 * @return the avgNum
	 */
	public int getAvgNum() {
		return avgNum;
	}

	/**
	 * @param avgNum
	 *            the avgNum to set
	 */
	public void setAvgNum(int avgNum) {
		this.avgNum = avgNum;
	}
	
	public int getRank()
	{
		return this.Rank;
	}
	public void setRank(int rank)
	{
		this.Rank=rank;
	}
	public int getRankBase()
	{
		return this.RankBase;
	}
	public void setRankBase(int rankBase)
	{
		this.RankBase=rankBase;
	}

	public double getTotalMileage() {
		return TotalMileage;
	}

	public void setTotalMileage(double totalMileage) {
		TotalMileage = totalMileage;
	}

	public int getFatigueTime() {
		return FatigueTime;
	}

	public void setFatigueTime(int fatigueTime) {
		FatigueTime = fatigueTime;
	}

	public int getOverSpeedTime() {
		return OverSpeedTime;
	}

	public void setOverSpeedTime(int overSpeedTime) {
		OverSpeedTime = overSpeedTime;
	}

	public List<DriveDtlCountEntity> getLstDtlCount() {
		return LstDtlCount;
	}

	public void setLstDtlCount(List<DriveDtlCountEntity> lstDtlCount) {
		LstDtlCount = lstDtlCount;
	}

	public String getDriveLenStr() {
		return DriveLenStr;
	}

	public void setDriveLenStr(String driveLenStr) {
		DriveLenStr = driveLenStr;
	}

	public String getFatigueTimeStr() {
		return FatigueTimeStr;
	}

	public void setFatigueTimeStr(String fatigueTimeStr) {
		FatigueTimeStr = fatigueTimeStr;
	}

	public String getOverSpeedTimeStr() {
		return OverSpeedTimeStr;
	}

	public void setOverSpeedTimeStr(String overSpeedTimeStr) {
		OverSpeedTimeStr = overSpeedTimeStr;
	}

	public String getZeroLenStr() {
		return ZeroLenStr;
	}

	public void setZeroLenStr(String zeroLenStr) {
		ZeroLenStr = zeroLenStr;
	}

	@Override
	public boolean equals(Object o) {
		// Starts false and turns true only when o is a DriveListEntity whose SID is non-null,
		// non-empty and equal to this SID.
		boolean b=false;
		// Any other type, and null, leaves the result false, since instanceof is false for null.
		if(o instanceof DriveListEntity)
		{
			DriveListEntity temp=(DriveListEntity)o;
			// For example, SIDs a and a match and a and b do not. An entity with a null or empty
			// SID equals nothing, not even itself, so List.contains or remove cannot find it.
			if(temp.getSID()!=null && !temp.getSID().equals("") && temp.getSID().equals(this.SID))
				b=true;
		}
		return b;
		
	}

	/**
	 * From SID alone, as equals is.
	 */
	@Override
	public int hashCode() {
		// A null SID hashes to 0; objects that equals treats as equal share a SID and so share a
		// hash.
		return SID == null ? 0 : SID.hashCode();
	}

	@Override
	public String toString() {
		// Returns StartTime, or null if it was never set, so any view that renders entities
		// through toString shows the start time.
		return this.StartTime;
	}
	
	
	
	
	
}
