package com.weldevel.ycb.entity;

import java.io.Serializable;

/**
 * 车辆设置信息Entity
 */
public class CarSettingEntity implements Serializable {

	private String Brand;// 车辆品牌
	private String Model;// 车辆型号
	private String CarNo;// 车牌号
	private String AlarmMobile;// 报警手机
	private String Province;// 省
	private String City;// 市
	private String CarType;// 车辆类型
	private String VIN;// 车架号
	private String EngineNo;// 发动机号
	private String CerNo;// 合格证号
	/**
	 * Stored apart from VIN, and nothing here checks that the two match.
	 */
	private String OBDVin;
	private int Points;
	/**
	 * The only field with a non-default start: VType begins at 1, other ints at 0 and Strings at
	 * null.
	 */
	private int VType=1;
	private int ID;
	private String Series;
	private String Tid;
	/**
	 * BrandValue, SeriesValue and ModelValue sit beside the display fields Brand, Series and
	 * Model. Setting one of a pair never updates the other.
	 */
	private String BrandValue;//车辆品牌值
	private String SeriesValue;//车系值
	private String ModelValue;//车型值
	public String MT_AdvanceD, MT_AdvanceM, MT_CycleKM, MT_CycleM, MT_LastDate, MT_LastM;// 保养提醒
	public String CK_Advance, CK_Cycle, CK_LastDate1, CK_LastDate2;// 年检提醒
	
	public String getTid() {
		return Tid;
	}

	public void setTid(String tid) {
		Tid = tid;
	}

	public String getBrand() {
		return Brand;
	}

	public void setBrand(String brand) {
		Brand = brand;
	}

	public String getModel() {
		return Model;
	}

	public void setModel(String model) {
		Model = model;
	}

	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	public String getAlarmMobile() {
		return AlarmMobile;
	}

	public void setAlarmMobile(String alarmMobile) {
		AlarmMobile = alarmMobile;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getCarType() {
		return CarType;
	}

	public void setCarType(String carType) {
		CarType = carType;
	}

	public String getVIN() {
		return VIN;
	}

	public void setVIN(String vIN) {
		VIN = vIN;
	}

	public String getEngineNo() {
		return EngineNo;
	}

	public void setEngineNo(String engineNo) {
		EngineNo = engineNo;
	}

	public String getCerNo() {
		return CerNo;
	}

	public void setCerNo(String cerNo) {
		CerNo = cerNo;
	}

	public String getOBDVin() {
		return OBDVin;
	}

	public void setOBDVin(String oBDVin) {
		OBDVin = oBDVin;
	}

	public int getPoints() {
		return Points;
	}

	public void setPoints(int points) {
		Points = points;
	}

	/**
	 * @return the vType
	 */
	public int getVType() {
		return VType;
	}

	/**
	 * @param vType
	 *            the vType to set
	 */
	public void setVType(int vType) {
		VType = vType;
	}

	/**
	 * @return the iD
	 */
	public int getID() {
		return ID;
	}

	/**
	 * @param iD
	 *            the iD to set
	 */
	public void setID(int iD) {
		ID = iD;
	}

	/**
	 * @return the series
	 */
	public String getSeries() {
		return Series;
	}

	/**
	 * @param series
	 *            the series to set
	 */
	public void setSeries(String series) {
		Series = series;
	}

	/**
	 * @return the brandValue
	 */
	public String getBrandValue() {
		return BrandValue;
	}

	/**
	 * @param brandValue the brandValue to set
	 */
	public void setBrandValue(String brandValue) {
		BrandValue = brandValue;
	}

	/**
	 * @return the seriesValue
	 */
	public String getSeriesValue() {
		return SeriesValue;
	}

	/**
	 * @param seriesValue the seriesValue to set
	 */
	public void setSeriesValue(String seriesValue) {
		SeriesValue = seriesValue;
	}

	/**
	 * @return the modelValue
	 */
	public String getModelValue() {
		return ModelValue;
	}

	/**
	 * @param modelValue the modelValue to set
	 */
	public void setModelValue(String modelValue) {
		ModelValue = modelValue;
	}
	

}
