/*
 * Mutable holder of three strings, sxtime, edtime and a file path, each with a getter and a
 * setter; the two times stay as text and are not parsed.
 */
package com.privalio.xfy.entity;

public class LoadingImage {

    private String sxtime;
    private String edtime;
    private String filePath;

    public String getSxtime() {
        return sxtime;
    }

    public void setSxtime(String sxtime) {
        this.sxtime = sxtime;
    }

    public String getEdtime() {
        return edtime;
    }

    public void setEdtime(String edtime) {
        this.edtime = edtime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
