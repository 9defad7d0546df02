/*
 * One line of a points history: what the points were for, how many, and when, with the date kept
 * as the reply's text.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

/**
 * One points record from GetPointDtl, read with Gson.
 */
public class Point2Entity implements Serializable {
	public String getItemName() {
		return ItemName;
	}

	public void setItemName(String itemName) {
		ItemName = itemName;
	}

	public int getPoints() {
		return Points;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public String ItemName;
	public int Points;
	public String CreateDate;
}
