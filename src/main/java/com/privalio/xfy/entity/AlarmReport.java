/*
 * A read-only report record: a name, a type and four timestamps kept as long values.
 */
package com.privalio.xfy.entity;

public class AlarmReport {

    private String o_name;
    private String type;
    private long created;
    /**
     * getGetTime returns this field; the doubled name comes from the field name getTime.
     */
    private long getTime;
    private long arriveTime;
    private long endTime;

    public String getO_name() {
        return o_name;
    }

    public String getType() {
        return type;
    }

    public long getCreated() {
        return created;
    }

    public long getGetTime() {
        return getTime;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
