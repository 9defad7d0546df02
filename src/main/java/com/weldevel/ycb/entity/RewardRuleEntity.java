/*
 * Holds one reward rule as flat data: id, name and regulation text, a date range and a stop date
 * as strings, a minimum point value, two _ico strings, two _guid strings and three int counters.
 * All fields are public, with plain accessors that do no checking or parsing.
 */
package com.weldevel.ycb.entity;

import java.io.Serializable;

public class RewardRuleEntity implements Serializable {

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegulation() {
        return regulation;
    }

    public void setRegulation(String regulation) {
        this.regulation = regulation;
    }

    /**
     * min_date, max_date and stop_date stay as unparsed strings. Comparing them orders by
     * characters, not by time, unless every value uses one fixed-width format.
     */
    public String getMin_date() {
        return min_date;
    }

    public void setMin_date(String min_date) {
        this.min_date = min_date;
    }

    public String getMax_date() {
        return max_date;
    }

    public void setMax_date(String max_date) {
        this.max_date = max_date;
    }

    public int getMin_point() {
        return min_point;
    }

    public void setMin_point(int min_point) {
        this.min_point = min_point;
    }

    public String getDish_ico() {
        return dish_ico;
    }

    public void setDish_ico(String dish_ico) {
        this.dish_ico = dish_ico;
    }

    public String getPoint_ico() {
        return point_ico;
    }

    public void setPoint_ico(String point_ico) {
        this.point_ico = point_ico;
    }

    public String getDish_guid() {
        return dish_guid;
    }

    public void setDish_guid(String dish_guid) {
        this.dish_guid = dish_guid;
    }

    public String getPoint_guid() {
        return point_guid;
    }

    public void setPoint_guid(String point_guid) {
        this.point_guid = point_guid;
    }

    /**
     * The int counters start at 0 and accept any value, negatives included. Nothing here links
     * cj_count, zj_count and my_left_count to each other.
     */
    public int getCj_count() {
        return cj_count;
    }

    public void setCj_count(int cj_count) {
        this.cj_count = cj_count;
    }

    public int getZj_count() {
        return zj_count;
    }

    public void setZj_count(int zj_count) {
        this.zj_count = zj_count;
    }

    public String getStop_date() {
        return stop_date;
    }

    public void setStop_date(String stop_date) {
        this.stop_date = stop_date;
    }

    public int getMy_left_count() {
        return my_left_count;
    }

    public void setMy_left_count(int my_left_count) {
        this.my_left_count = my_left_count;
    }

    /**
     * Fields are lower case with underscores, matching accessor names such as getMin_date(); under
     * JavaBeans naming the property is min_date.
     */
    public String id;
    public String name;
    public String regulation;
    public String min_date;
    public String max_date;
    public int min_point;
    public String dish_ico;
    public String point_ico;
    public String dish_guid;
    public String point_guid;
    public int cj_count;
    public int zj_count;
    public String stop_date;
    public int my_left_count;

}
