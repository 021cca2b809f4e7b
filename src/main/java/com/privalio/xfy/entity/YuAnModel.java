/*
 * Response shape with an int code and data holding copyuanList; each entry pairs a yname with a
 * fileAddress.
 */
package com.privalio.xfy.entity;

import java.util.List;

public class YuAnModel {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * No initializer, so the list is null when absent; check it before iterating.
         */
        private List<CopyuanListBean> copyuanList;

        public List<CopyuanListBean> getCopyuanList() {
            return copyuanList;
        }

        public static class CopyuanListBean {

            private String yname;
            private String fileAddress;

            public String getYname() {
                return yname;
            }

            public String getFileAddress() {
                return fileAddress;
            }
        }
    }
}
