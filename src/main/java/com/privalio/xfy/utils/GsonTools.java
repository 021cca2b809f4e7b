/*
 * Converts between JSON text and Java objects with Gson: getVo parses one object, getList passes
 * each element of an org.json array through getVo, getMap parses an object into a map keyed by
 * field name, and getJson serializes. Every call builds a new Gson, so no state is shared. getVo,
 * getList and getJson catch exceptions, print them and return null, the elements converted so far,
 * or an empty string; getMap has no catch, so parse errors reach its caller.
 */
package com.privalio.xfy.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * gson工具类
 */
public class GsonTools {

    /**
     * 将json格式转为vo对象的方法
     */
    public static <T> T getVo(String json, Class<T> t) {
        T vo;
        try {
            Gson gson = new Gson();
            vo = gson.fromJson(json, t);
        } catch (Exception e) {
            e.printStackTrace();
            vo = null;
        }
        return vo;
    }

    /**
     * 将json格式转为List<对象>的方法，逐个元素转换
     */
    public static <T> List<T> getList(JSONArray array, Class<T> t) {
        List<T> list = new ArrayList<T>();
        try {
            if (array != null) {
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // An element that is not an object makes getJSONObject throw, which ends
                        // the loop and returns the earlier elements; a failed getVo instead adds
                        // null and the loop continues.
                        list.add(GsonTools.getVo(array.getJSONObject(i)
                                .toString(), t));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 将json格式转为map的方法，键为json的字段名（String），值转为t
     */
    public static <K, T> Map<K, T> getMap(String json, Class<T> t) {
        Gson gson = new Gson();
        // The type token fixes the keys as String whatever K is declared as.
        Map<K, T> targetMap = gson.fromJson(json,
                TypeToken.getParameterized(Map.class, String.class, t).getType());
        return targetMap;
    }

    /**
     * 将vo对象转换为json格式的方法，失败时返回空字符串
     */
    public static String getJson(Object obj) {
        String json="";
        try {
            Gson gson = new Gson();
            json = gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
