/*
 * Response shape whose data holds a list of NodeBean. Each NodeBean carries o_name, idKey, an int
 * nodeType, person fields and a chlidren list of further NodeBean, so the data forms a tree that
 * is read by walking down the children.
 */
package com.privalio.xfy.entity;

import java.util.List;

public class PhoneModel {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<NodeBean> otherdepart;

        public List<NodeBean> getOtherdepart() {
            return otherdepart;
        }
    }

    public static class NodeBean {

        private String o_name;
        private String idKey;
        private int nodeType;
        private String u_real_name;
        private String u_telphone;
        private String u_headimg;
        /**
         * Same type as its parent, so nesting has no fixed depth; with no initializer, a leaf's
         * list is null rather than empty unless it is filled.
         */
        private List<NodeBean> chlidren;

        public String getO_name() {
            return o_name;
        }

        public String getIdKey() {
            return idKey;
        }

        public int getNodeType() {
            return nodeType;
        }

        public String getU_real_name() {
            return u_real_name;
        }

        public String getU_telphone() {
            return u_telphone;
        }

        public String getU_headimg() {
            return u_headimg;
        }

        public List<NodeBean> getChlidren() {
            return chlidren;
        }
    }
}
