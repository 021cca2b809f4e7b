/*
 * Holds one record made of many String attributes plus a Double lng and lat pair, as a mutable
 * serializable bean that is read and written only through its paired getters and setters. No
 * setter checks, trims or converts its argument, so any validation has to happen in the calling
 * code. toString builds its text by reflection over the instance fields, so fields added later
 * show up in it without any edit to that method.
 */
package com.privalio.xfy.entity;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Every instance field is a String or a Double, both of which are Serializable, so default Java
 * serialization writes every field without custom readObject or writeObject methods.
 */
public class Water  implements Serializable{
	
	/**
	 * Fixed at 1 so serialized instances stay readable after compatible changes; changing it makes
	 * streams written with the old value fail with InvalidClassException on read.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every attribute from here down to modelCode is a plain String, including diameter and shape,
	 * so numeric content is stored and compared as text; each one is null until its setter is
	 * called.
	 */
	private String zhplace;
	private String sid;
	private String code; 
	private String position; 
	private String wushui;
	private String  startStopPoint; 
   
    private String loushui;
    private String yali;
    private String xiushi;
    private String maiya;
    private String quanzhan;
    private String huihuai;
    private String tajing;
    private String jinggai;
    private String chushuigai;
    private String dinggai;
    private String zafa;
    private String chushuikou;
    private String fangshui;
    private String shangshui;
    private String kefoushiyong;
    private String bark;
    private String depid;
    private String tubePosition;
    /**
     * Held as text, so sorting or comparing diameters uses string order: "100" sorts before "20".
     */
    private String diameter;
    private String shape;
    private String modelCode;
	public String getStartStopPoint() {
		return startStopPoint;
	}
	public void setStartStopPoint(String startStopPoint) {
		this.startStopPoint = startStopPoint;
	}
	public String getDiameter() {
		return diameter;
	}
	public void setDiameter(String diameter) {
		this.diameter = diameter;
	}
	public String getShape() {
		return shape;
	}
	public void setShape(String shape) {
		this.shape = shape;
	}
	public String getTubePosition() {
		return tubePosition;
	}
	public void setTubePosition(String tubePosition) {
		this.tubePosition = tubePosition;
	}
	public String getZhplace() {
		return zhplace;
	}
	public void setZhplace(String zhplace) {
		this.zhplace = zhplace;
	}
 
	public String getModelCode() {
		return modelCode;
	}
	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}
	public String getDepid() {
		return depid;
	}
	public void setDepid(String depid) {
		this.depid = depid;
	}
	public String getBark() {
		return bark;
	}
	public void setBark(String bark) {
		this.bark = bark;
	}
	/**
	 * reflectionToString reads every non-static, non-transient field, including lng and lat
	 * declared further down, and prints them in the default style as the class name and identity
	 * hash followed by name=value pairs; serialVersionUID is static and is therefore left out.
	 */
	@Override
	public String toString() {
		return  ToStringBuilder.reflectionToString(this);
	}
	/**
	 * Boxed Double lets lng and lat stay null when no coordinate was set; unboxing a null from
	 * getLat or getLng into a primitive double throws NullPointerException.
	 */
	private Double lng;
	private Double lat;
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getWushui() {
		return wushui;
	}
	public void setWushui(String wushui) {
		this.wushui = wushui;
	}
	public Double getLng() {
		return lng;
	}
	public void setLng(Double lng) {
		this.lng = lng;
	}
	public Double getLat() {
		return lat;
	}
	public void setLat(Double lat) {
		this.lat = lat;
	}
	public String getLoushui() {
		return loushui;
	}
	public void setLoushui(String loushui) {
		this.loushui = loushui;
	}
	public String getYali() {
		return yali;
	}
	public void setYali(String yali) {
		this.yali = yali;
	}
	public String getXiushi() {
		return xiushi;
	}
	public void setXiushi(String xiushi) {
		this.xiushi = xiushi;
	}
	public String getMaiya() {
		return maiya;
	}
	public void setMaiya(String maiya) {
		this.maiya = maiya;
	}
	public String getQuanzhan() {
		return quanzhan;
	}
	public void setQuanzhan(String quanzhan) {
		this.quanzhan = quanzhan;
	}
	public String getHuihuai() {
		return huihuai;
	}
	public void setHuihuai(String huihuai) {
		this.huihuai = huihuai;
	}
	public String getTajing() {
		return tajing;
	}
	public void setTajing(String tajing) {
		this.tajing = tajing;
	}
	public String getJinggai() {
		return jinggai;
	}
	public void setJinggai(String jinggai) {
		this.jinggai = jinggai;
	}
	public String getChushuigai() {
		return chushuigai;
	}
	public void setChushuigai(String chushuigai) {
		this.chushuigai = chushuigai;
	}
	public String getDinggai() {
		return dinggai;
	}
	public void setDinggai(String dinggai) {
		this.dinggai = dinggai;
	}
	public  String getZafa() {
		return zafa;
	}
	public  void setZafa(String zafa) {
		this.zafa = zafa;
	}
	public  String getChushuikou() {
		return chushuikou;
	}
	public  void setChushuikou(String chushuikou) {
		this.chushuikou = chushuikou;
	}
	public  String getFangshui() {
		return fangshui;
	}
	public  void setFangshui(String fangshui) {
		this.fangshui = fangshui;
	}
	public  String getShangshui() {
		return shangshui;
	}
	public  void setShangshui(String shangshui) {
		this.shangshui = shangshui;
	}
	public  String getKefoushiyong() {
		return kefoushiyong;
	}
	public  void setKefoushiyong(String kefoushiyong) {
		this.kefoushiyong = kefoushiyong;
	}
	/**
	 * Static accessor that returns the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
