/*
 * An account record; getToken supplies the "token" header sent with requests.
 */
package com.privalio.xfy.entity;

public class Account {

    private String username;
    private String password;
    private String token;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
