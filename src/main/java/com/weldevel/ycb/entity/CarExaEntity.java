/*
 * Serializable result of a vehicle check over a date range: summary counts and a score, plus a
 * list of per-item results held in the nested class.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 故障检测类
 */
public class CarExaEntity implements Serializable {
	
	private String CheckDate_Start;
	private String CheckDate_End;
	/**
	 * The counts and score are stored as given; nothing here derives them from LstDtl, so they can
	 * disagree with the list's contents.
	 */
	private int TotalCheckNum;
	private int AbnormalNum;
	private int Score;
	private List<CarExaDtlEntity> LstDtl;
	
	public String getCheckDate_Start() {
		return CheckDate_Start;
	}
	public void setCheckDate_Start(String checkDate_Start) {
		CheckDate_Start = checkDate_Start;
	}
	public String getCheckDate_End() {
		return CheckDate_End;
	}
	public void setCheckDate_End(String checkDate_End) {
		CheckDate_End = checkDate_End;
	}
	public int getTotalCheckNum() {
		return TotalCheckNum;
	}
	public void setTotalCheckNum(int totalCheckNum) {
		TotalCheckNum = totalCheckNum;
	}
	public int getAbnormalNum() {
		return AbnormalNum;
	}
	public void setAbnormalNum(int abnormalNum) {
		AbnormalNum = abnormalNum;
	}
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public List<CarExaDtlEntity> getLstDtl() {
		return LstDtl;
	}
	public void setLstDtl(List<CarExaDtlEntity> lstDtl) {
		LstDtl = lstDtl;
	}


	/**
	 * Non-static inner class, so each instance needs an enclosing CarExaEntity to be created, and
	 * serializing it also serializes that outer object.
	 */
	public class CarExaDtlEntity implements Serializable {
		
		private String ItemName;
		private boolean IsNormal;
		private String Description;
		
		public String getItemName() {
			return ItemName;
		}
		public void setItemName(String itemName) {
			ItemName = itemName;
		}
		public boolean isIsNormal() {
			return IsNormal;
		}
		public void setIsNormal(boolean isNormal) {
			IsNormal = isNormal;
		}
		public String getDescription() {
			return Description;
		}
		public void setDescription(String description) {
			Description = description;
		}
	}
}
