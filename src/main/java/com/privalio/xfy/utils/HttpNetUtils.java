/*
 * Each static method sends one GET request to a fixed endpoint. It appends the query string from
 * params.bindUrl() to the endpoint, wraps the URL and the listener in a GetRequest tied to the
 * calling Activity, and adds it to the queue that SingleRequestQueue returns for that same
 * context. The methods differ only in endpoint path and keep no state of their own. Nothing is
 * returned, so the caller gets any result only through the listener passed in.
 */
package com.privalio.xfy.utils;

import android.app.Activity;

public class HttpNetUtils {
    /**
     * params must not be null, since bindUrl is called on it without a check; context is used
     * twice, once to build the request and once to look up the queue.
     */
    public static void SEARCH_COMPANY(Activity context, PostParams params,RespListener listener) {
        // The endpoint already ends in '?', so the text from bindUrl is placed straight after it
        // as the query string.
        GetRequest request=new GetRequest(context, "https://service.example/api/myNew/getCopListByCodition.htm?"+params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }
    public static void GET_COMPANY(Activity context, PostParams params,RespListener listener) {
        GetRequest request=new GetRequest(context, "https://service.example/api/myNew/getCopAndPartById.htm?"+params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }
    public static void GET_ZHANQULIST(Activity context, PostParams params,RespListener listener) {
        GetRequest request=new GetRequest(context, "https://service.example/api/myNew/zhanquWG.htm?"+params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }
    public static void PHONE_BOOK(Activity context, PostParams params,RespListener listener) {
        GetRequest request=new GetRequest(context, "https://service.example/api/more/phoneBook.htm?"+params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }
    public static void GET_ZBByzdType(Activity context, PostParams params,RespListener listener) {
        GetRequest request=new GetRequest(context, "https://service.example/api/myNew2/zbByzdType.htm?"+params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }

    public static void SEARCH_YUAN(Activity context, PostParams params,RespListener listener) {
        GetRequest request=new GetRequest(context, "https://service.example/api/myNew/getCopYuan.htm?" + params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }

    /**
     * 获取装备图书菜单
     */
    public static void GET_ZHUANGBEI_TUSHUMENU(Activity context, PostParams params,RespListener listener) {
        GetRequest request=new GetRequest(context, "https://service.example/api/myNew4/getMulu.htm?" + params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }
    /**
     * 分页获取装备图书内容
     */
    public static void GET_ZHUANGBEI_TUSHU(Activity context, PostParams params,RespListener listener) {
        GetRequest request=new GetRequest(context, "https://service.example/api/myNew4/contentBYPage.htm?" + params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }

    /**
     * 监控平台登录
     */
    public static void MONITOR_LOGIN(Activity context, PostParams params,RespListener listener) {
        // This login goes to a different server than every other method here, so a change to the
        // main service's base address does not reach it.
        GetRequest request=new GetRequest(context, "http://203.0.113.10:8088/LoginAction_loginMobile.action?" + params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }
    public static void GETYINGQUJKAUTH(Activity context, PostParams params,RespListener listener) {
        GetRequest request=new GetRequest(context, "https://service.example//api/myNew2/getYingquJKAuth.htm?" + params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }

    public static void GET_LOADING_IMAGE(Activity context, PostParams params,RespListener listener) {
        GetRequest request=new GetRequest(context, "https://service.example//api/myNew/getStartUp.htm?" + params.bindUrl(), listener);
        SingleRequestQueue.getRequestQueue(context).add(request);
    }
}
