package com.galravio.bysk.entity;

/**
 * The user logged in to the car video gateway: name and key go into register.do.
 */
public class User {
    public String sid;
    public String name;
    public int parentId;
    public int userId;
}
