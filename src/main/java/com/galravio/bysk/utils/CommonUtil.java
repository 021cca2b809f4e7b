package com.galravio.bysk.utils;

import java.util.Map;

public class CommonUtil {

    /**
     * The parameter part of a gateway command, "?k1=v1&k2=v2;", ending with the ';' that ends
     * every command on the data connection. Values go as they are, like the commands built by hand.
     */
    public static String getParams(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            sb.append(sb.length() == 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.append(';').toString();
    }
}
