package com.privalio.xfy.ArbitrarilyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the tree, made by TreeHelper from a bean's annotated fields. Ids are kept as strings,
 * whatever the bean's type for them. A parent row's icon tells whether it is expanded; a leaf has
 * no icon (-1).
 */
public class Node {

    String id;
    String pId;
    String name;
    String sid;
    String station;
    String stations;
    String stationq;
    String remark;
    String application;
    String technical;

    Node parent;
    final List<Node> children = new ArrayList<>();
    boolean expand;

    public String getName() {
        return name;
    }

    public String getSid() {
        return sid;
    }

    public String getStation() {
        return station;
    }

    public String getStations() {
        return stations;
    }

    public String getStationq() {
        return stationq;
    }

    public String getRemark() {
        return remark;
    }

    public String getApplication() {
        return application;
    }

    public String getTechnical() {
        return technical;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public int getIcon() {
        if (isLeaf()) {
            return -1;
        }
        return expand ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float;
    }

    /** Shown when every ancestor is expanded. */
    boolean isVisible() {
        return parent == null || (parent.expand && parent.isVisible());
    }
}
