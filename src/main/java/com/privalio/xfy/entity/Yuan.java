/*
 * Read-only holder of six strings: name, cname, place, people, tel and fileAddress. There are no
 * setters, so values are set only from outside its methods.
 */
package com.privalio.xfy.entity;

public class Yuan {

    private String name;
    private String cname;
    private String place;
    private String people;
    private String tel;
    private String fileAddress;

    public String getName() {
        return name;
    }

    public String getCname() {
        return cname;
    }

    public String getPlace() {
        return place;
    }

    public String getPeople() {
        return people;
    }

    public String getTel() {
        return tel;
    }

    public String getFileAddress() {
        return fileAddress;
    }
}
