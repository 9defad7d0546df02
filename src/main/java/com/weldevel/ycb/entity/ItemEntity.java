/*
 * Pairs a value string with a text string; both are public fields with plain accessors, both start
 * as null, and neither is ever checked.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

public class ItemEntity implements Serializable {

    public String getItemValue() {
        return ItemValue;
    }

    public void setItemValue(String itemValue) {
        ItemValue = itemValue;
    }

    public String getItemText() {
        return ItemText;
    }

    public void setItemText(String itemText) {
        ItemText = itemText;
    }

    public String ItemValue;
    public String ItemText;

}
