/*
 * Holds shared user-facing hint texts and one integer constant.
 */
package com.weldevel.ycb.ycms;

public class Constant {
public static final String UnBindOBDStr="请您绑定示例OBD";
public static final String UnLoginStr="请您登录示例APP";
public static final String DoGetCarPathHint="当前没有您的行车轨迹";
public static final int GasCostPer=8;
}
