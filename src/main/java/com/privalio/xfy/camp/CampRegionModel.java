/*
 * A region record with name, code, parent code and image URL, filled through its setters.
 */
package com.privalio.xfy.camp;

public class CampRegionModel {

    private String name;
    private String code;
    private String parentcode;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Only a setter exists; nothing in this class reads parentcode.
     */
    public void setParentcode(String parentcode) {
        this.parentcode = parentcode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
