package com.weldevel.ycb.view;

/**
 * Implementers receive the date as three separate ints, not as a Calendar or Date.
 */
public interface DatePickerListener {
    /**
     * 当时间发生变化时触发监听器
     * @param _year 
     * @param _monthOfYear 
     * @param _dayOfMonth 
     */  
    public void onDateChangeListener(int _year, int _monthOfYear, int _dayOfMonth);  
}
