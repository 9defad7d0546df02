package com.weldevel.ycb.activity.util;

/**
 * 自定义对话框帮助类
 */
public class CustomDialogHelper {
}
