/*
 * Response shape with an int code and a data part. DataBean nests one TCoperationBean with name,
 * tel, place and people strings, plus a list of CoppartListBean entries. Only CoppartListBean has
 * setters, so its entries can be rewritten after they are built; the other parts are read-only
 * here.
 */
package com.privalio.xfy.entity;

import java.util.List;

public class CompanyModel {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static, so it can be created without an enclosing CompanyModel instance; the same holds for
     * its nested beans.
     */
    public static class DataBean {

        private TCoperationBean t_coperation;
        /**
         * No initializer, so the list is null until filled; check it before iterating.
         */
        private List<CoppartListBean> coppartList;

        public TCoperationBean getT_coperation() {
            return t_coperation;
        }

        public List<CoppartListBean> getCoppartList() {
            return coppartList;
        }

        public static class TCoperationBean {

            private String name;
            private String tel;
            private String place;
            private String people;

            public String getName() {
                return name;
            }

            public String getTel() {
                return tel;
            }

            public String getPlace() {
                return place;
            }

            public String getPeople() {
                return people;
            }
        }

        /**
         * The only part with setters: name, place and srctwo can be changed in place on each
         * entry.
         */
        public static class CoppartListBean {

            private String name;
            private String place;
            private String srctwo;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPlace() {
                return place;
            }

            public void setPlace(String place) {
                this.place = place;
            }

            public String getSrctwo() {
                return srctwo;
            }

            public void setSrctwo(String srctwo) {
                this.srctwo = srctwo;
            }
        }
    }
}
