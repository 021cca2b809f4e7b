/*
 * Tree node with an o_name, an int yeshu, a level and child nodes of the same type.
 */
package com.privalio.xfy.entity;

import java.util.List;

public class TuShuMenu {

    private String o_name;
    private int yeshu;
    private int level;
    private List<TuShuMenu> chlidren;

    public String getO_name() {
        return o_name;
    }

    public int getYeshu() {
        return yeshu;
    }

    public int getLevel() {
        return level;
    }

    /**
     * level and chlidren have setters, so a caller can assign a node's depth and its children
     * after the node is built.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public List<TuShuMenu> getChlidren() {
        return chlidren;
    }

    public void setChlidren(List<TuShuMenu> chlidren) {
        this.chlidren = chlidren;
    }
}
