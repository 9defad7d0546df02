/*
 * Carries one prize as four strings taken unchanged from the reply. Only the name has a setter, so
 * it is the one field code may replace after reading.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

/**
 * One prize from GetMyPrizes, read with Gson; lower-case keys like RewardRuleEntity. The name
 * "未中奖" means no prize, and prizeType "zcyl" marks the sign-up gift.
 */
public class RewardEntity implements Serializable {
	public String getPraisename() {
		return praisename;
	}

	public void setPraisename(String praisename) {
		this.praisename = praisename;
	}

	public String getPraisecontent() {
		return praisecontent;
	}

	public String getTime() {
		return time;
	}

	public String getPrizeType() {
		return prizeType;
	}

	public String praisename;
	public String praisecontent;
	public String time;
	public String prizeType;
}
