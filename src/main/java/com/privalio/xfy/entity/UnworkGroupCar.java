/*
 * A group with a type, an int num, a showSub flag that callers toggle, and a list of UnworkCar.
 */
package com.privalio.xfy.entity;

import java.util.ArrayList;
import java.util.List;

public class UnworkGroupCar {

    private String type;
    private int num;
    private boolean showSub;
    /**
     * Starts as an empty ArrayList, so a new object's list is not null; getList returns this same
     * list, so adding to it changes the group.
     */
    private List<UnworkCar> list = new ArrayList<UnworkCar>();

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public boolean isShowSub() {
        return showSub;
    }

    public void setShowSub(boolean showSub) {
        this.showSub = showSub;
    }

    public List<UnworkCar> getList() {
        return list;
    }
}
