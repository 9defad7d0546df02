/*
 * Holds app-wide constants: service and page addresses, preference file and key names, a demo
 * login, and patterns for checking licence plate input.
 */
package com.weldevel.ycb.constants;

public class YcbConstant {
	public static final String webservice_endpoint = "http://www.vehicle-portal.example/Service/MobileAPI.asmx";
	public static final String UserInfoPrefName = "UserInfoPrefName";
	public static final String RemberPwd = "RemberPwd";
	public static final String UserName = "UserName";
	public static final String Password = "Password";
	
	public static final String Server_Update_URL = "http://www.vehicle-updates.example/updateInfo.xml";
	public static final String TEST_USER = "demo_user";
	public static final String TEST_USER_PWD="<TEST_USER_PASSWORD>";
	public static final String MessageTitleKey="MessageTitleKey";
	public static final String MessageContentKey="MessageContentKey";
	public static final String CarNoPreKey="CarNoPreKey";
	public static final String CarNoDigitKey="CarNoDigitKey";
	public static final String LoginUserName="LoginUserName";
	public static final String CarType="02";//默认车辆类型
	/**
	 * Matches, at the end of the input, an uppercase letter followed by five uppercase letters,
	 * digits or underscores, six characters in all.
	 */
	public static final String CarNoDigit="[A-Z]{1}[A-Z_0-9]{5}$";
	/**
	 * Matches one CJK ideograph in the range U+4E00 to U+9FA5 at the start of the input.
	 */
	public static final String CarNoPreReg="^[\\u4e00-\\u9fa5]{1}";
	public static final String lastSixCharReg="[A-Z_0-9]{6}$";
	public static final String URLKey="URLKey";
	/**
	 * Not final, so an assignment anywhere changes the price that every reader sees.
	 */
	public static double GasPrice=7.2f;
	public static final String GET_PASSWORD_URL="http://www.vehicle-portal.example/ForgetPwd.aspx";
	public static final String Register_URL="http://www.vehicle-portal.example/RegisterWeb.aspx";
	public static final String GlobalConficFileName="GlobalConficFileName";
}
