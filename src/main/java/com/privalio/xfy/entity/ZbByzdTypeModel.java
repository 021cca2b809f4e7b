/*
 * Models a response envelope with an int code, a text msg and a nested data object, where the data
 * object holds five lists of record beans that are filled through setters, either by hand or by a
 * data binder. CheListBean, GerenListBean, JiuListBean and OtherListBean each declare the same
 * twenty-one String fields, yet they are separate classes with no shared supertype, so a record of
 * one type cannot go into another's list without copying each field. OrgBean carries only o_name.
 * No method does anything beyond storing or returning a field, so every reference left unset reads
 * as null and code reads as 0.
 */
package com.privalio.xfy.entity;

import java.util.List;

/**
 * Unlike Water, neither this class nor its nested classes implement Serializable, and none
 * overrides toString, so printing an instance shows only the class name and identity hash.
 */
public class ZbByzdTypeModel {

    /**
     * Primitive int, so an instance whose code was never set reports 0, and a caller cannot tell
     * an explicit 0 from a missing one.
     */
    private int code;
    /**
     * Null until setMsg runs; no default text is supplied.
     */
    private String msg;
    /**
     * Stays null until setData is called, so a chain such as getData().getCheList() has to check
     * for null at both levels.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored reference itself, so changes made through it are seen by every holder of
     * this envelope.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Stores the given reference as it is; passing null clears the data again.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Declared static, so it can be created without an enclosing ZbByzdTypeModel, which lets
     * reflection-based code build it through its implicit no-argument constructor.
     */
    public static class DataBean {
        /**
         * The list fields start with capital letters while their accessors are named getCheList
         * and so on, so JavaBeans introspection reports the property as cheList, whereas
         * field-based access sees CheList. Renaming either the field or the accessor therefore
         * changes which key binds.
         */
        private List<CheListBean> CheList;
        /**
         * Its element type is OrgBean rather than a ListBean type like the other four lists; the
         * declared element type is what a binder uses to build each entry.
         */
        private List<OrgBean> OrgList;
        /**
         * The five lists are independent: nothing checks that a sid appears in only one list, or
         * only once within a list.
         */
        private List<GerenListBean> GerenList;
        private List<JiuListBean> JiuList;
        private List<OtherListBean> OtherList;

        /**
         * Returns null, not an empty list, when setCheList was never called.
         */
        public List<CheListBean> getCheList() {
            return CheList;
        }

        /**
         * Keeps the caller's list object, so items the caller adds or removes later show up here
         * too.
         */
        public void setCheList(List<CheListBean> CheList) {
            this.CheList = CheList;
        }

        public List<OrgBean> getOrgList() {
            return OrgList;
        }

        public void setOrgList(List<OrgBean> OrgList) {
            this.OrgList = OrgList;
        }

        public List<GerenListBean> getGerenList() {
            return GerenList;
        }

        public void setGerenList(List<GerenListBean> GerenList) {
            this.GerenList = GerenList;
        }

        public List<JiuListBean> getJiuList() {
            return JiuList;
        }

        public void setJiuList(List<JiuListBean> JiuList) {
            this.JiuList = JiuList;
        }

        /**
         * Like the other list getters, it gives back the live list, so a caller that sorts or
         * filters the result changes this DataBean's contents.
         */
        public List<OtherListBean> getOtherList() {
            return OtherList;
        }

        public void setOtherList(List<OtherListBean> OtherList) {
            this.OtherList = OtherList;
        }

        /**
         * One entry of CheList, made of twenty-one String fields and accessor pairs with no logic;
         * equals and hashCode are inherited from Object, so two entries with the same sid count as
         * different keys in a HashSet or HashMap.
         */
        public static class CheListBean {
            /**
             * Free text; an empty string and null are both accepted and kept apart.
             */
            private String remark;
            /**
             * Stored only as text, and nothing checks it against the list that holds the record,
             * so an entry in CheList can carry any zbType value.
             */
            private String zbType;
            /**
             * No format or uniqueness rule is enforced here; any lookup by sid has to handle
             * duplicates or a missing value.
             */
            private String sid;
            private String name;
            private String technical;
            private String application;
            /**
             * First of three groups of five names (little, second, first, special, ensure), told
             * apart by a trailing s, a trailing q or no suffix; the fifteen fields are separate,
             * and setting one never changes its counterpart in another group.
             */
            private String littleStations;
            private String secondStations;
            private String firstStations;
            private String specialStations;
            private String ensureStations;
            /**
             * The q-suffixed group is listed in a different order (first, second, little) from the
             * s-suffixed group above; binding goes by name, so declaration order has no effect on
             * the values.
             */
            private String firstStationq;
            private String secondStationq;
            private String littleStationq;
            private String specialStationq;
            private String ensureStationq;
            /**
             * The group with no suffix completes the three parallel sets; all of them are Strings,
             * so numeric content has to be parsed by the caller.
             */
            private String firstStation;
            private String secondStation;
            private String littleStation;
            private String specialStation;
            private String ensureStation;

            public String getRemark() {
                return remark;
            }

            /**
             * Stores the value untrimmed and unchecked; the other setters in this class behave the
             * same way.
             */
            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getZbType() {
                return zbType;
            }

            public void setZbType(String zbType) {
                this.zbType = zbType;
            }

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getTechnical() {
                return technical;
            }

            public void setTechnical(String technical) {
                this.technical = technical;
            }

            public String getApplication() {
                return application;
            }

            public void setApplication(String application) {
                this.application = application;
            }

            public String getLittleStations() {
                return littleStations;
            }

            public void setLittleStations(String littleStations) {
                this.littleStations = littleStations;
            }

            public String getSecondStations() {
                return secondStations;
            }

            public void setSecondStations(String secondStations) {
                this.secondStations = secondStations;
            }

            public String getFirstStations() {
                return firstStations;
            }

            public void setFirstStations(String firstStations) {
                this.firstStations = firstStations;
            }

            public String getSpecialStations() {
                return specialStations;
            }

            public void setSpecialStations(String specialStations) {
                this.specialStations = specialStations;
            }

            public String getEnsureStations() {
                return ensureStations;
            }

            public void setEnsureStations(String ensureStations) {
                this.ensureStations = ensureStations;
            }

            public String getFirstStationq() {
                return firstStationq;
            }

            public void setFirstStationq(String firstStationq) {
                this.firstStationq = firstStationq;
            }

            public String getSecondStationq() {
                return secondStationq;
            }

            public void setSecondStationq(String secondStationq) {
                this.secondStationq = secondStationq;
            }

            public String getLittleStationq() {
                return littleStationq;
            }

            public void setLittleStationq(String littleStationq) {
                this.littleStationq = littleStationq;
            }

            public String getSpecialStationq() {
                return specialStationq;
            }

            public void setSpecialStationq(String specialStationq) {
                this.specialStationq = specialStationq;
            }

            public String getEnsureStationq() {
                return ensureStationq;
            }

            public void setEnsureStationq(String ensureStationq) {
                this.ensureStationq = ensureStationq;
            }

            public String getFirstStation() {
                return firstStation;
            }

            public void setFirstStation(String firstStation) {
                this.firstStation = firstStation;
            }

            public String getSecondStation() {
                return secondStation;
            }

            public void setSecondStation(String secondStation) {
                this.secondStation = secondStation;
            }

            public String getLittleStation() {
                return littleStation;
            }

            public void setLittleStation(String littleStation) {
                this.littleStation = littleStation;
            }

            public String getSpecialStation() {
                return specialStation;
            }

            public void setSpecialStation(String specialStation) {
                this.specialStation = specialStation;
            }

            public String getEnsureStation() {
                return ensureStation;
            }

            public void setEnsureStation(String ensureStation) {
                this.ensureStation = ensureStation;
            }
        }

        /**
         * Element type of OrgList, holding one field; unlike the four record beans it carries no
         * sid, so entries can be matched only by o_name.
         */
        public static class OrgBean {
            /**
             * The underscore name is used as it stands; introspection turns getO_name into the
             * property o_name, which matches the field name, so field-based and accessor-based
             * binding agree on the key.
             */
            private String o_name;

            public String getO_name() {
                return o_name;
            }

            public void setO_name(String o_name) {
                this.o_name = o_name;
            }
        }

        /**
         * Entry type of GerenList, with the same twenty-one fields as CheListBean but no shared
         * supertype or interface, so a field added to one class is not added to the others, and
         * code that handles both has to call each accessor separately.
         */
        public static class GerenListBean {
            private String remark;
            /**
             * Nothing ties this text to the list the entry sits in; a GerenList entry may hold any
             * zbType value.
             */
            private String zbType;
            /**
             * Neither unique nor validated; equality falls back to object identity because equals
             * is not overridden.
             */
            private String sid;
            private String name;
            private String technical;
            private String application;
            /**
             * Start of the s-suffixed group of five; it is independent of the q-suffixed and
             * unsuffixed groups below.
             */
            private String littleStations;
            private String secondStations;
            private String firstStations;
            private String specialStations;
            private String ensureStations;
            /**
             * The q-suffixed group; like every field here it is text, so a caller has to parse any
             * numeric content.
             */
            private String firstStationq;
            private String secondStationq;
            private String littleStationq;
            private String specialStationq;
            private String ensureStationq;
            /**
             * The unsuffixed group; setting a field here leaves the s and q fields with the same
             * stem unchanged.
             */
            private String firstStation;
            private String secondStation;
            private String littleStation;
            private String specialStation;
            private String ensureStation;

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getZbType() {
                return zbType;
            }

            public void setZbType(String zbType) {
                this.zbType = zbType;
            }

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getTechnical() {
                return technical;
            }

            public void setTechnical(String technical) {
                this.technical = technical;
            }

            public String getApplication() {
                return application;
            }

            public void setApplication(String application) {
                this.application = application;
            }

            public String getLittleStations() {
                return littleStations;
            }

            public void setLittleStations(String littleStations) {
                this.littleStations = littleStations;
            }

            public String getSecondStations() {
                return secondStations;
            }

            public void setSecondStations(String secondStations) {
                this.secondStations = secondStations;
            }

            public String getFirstStations() {
                return firstStations;
            }

            public void setFirstStations(String firstStations) {
                this.firstStations = firstStations;
            }

            public String getSpecialStations() {
                return specialStations;
            }

            public void setSpecialStations(String specialStations) {
                this.specialStations = specialStations;
            }

            public String getEnsureStations() {
                return ensureStations;
            }

            public void setEnsureStations(String ensureStations) {
                this.ensureStations = ensureStations;
            }

            public String getFirstStationq() {
                return firstStationq;
            }

            public void setFirstStationq(String firstStationq) {
                this.firstStationq = firstStationq;
            }

            public String getSecondStationq() {
                return secondStationq;
            }

            public void setSecondStationq(String secondStationq) {
                this.secondStationq = secondStationq;
            }

            public String getLittleStationq() {
                return littleStationq;
            }

            public void setLittleStationq(String littleStationq) {
                this.littleStationq = littleStationq;
            }

            public String getSpecialStationq() {
                return specialStationq;
            }

            public void setSpecialStationq(String specialStationq) {
                this.specialStationq = specialStationq;
            }

            public String getEnsureStationq() {
                return ensureStationq;
            }

            public void setEnsureStationq(String ensureStationq) {
                this.ensureStationq = ensureStationq;
            }

            public String getFirstStation() {
                return firstStation;
            }

            public void setFirstStation(String firstStation) {
                this.firstStation = firstStation;
            }

            public String getSecondStation() {
                return secondStation;
            }

            public void setSecondStation(String secondStation) {
                this.secondStation = secondStation;
            }

            public String getLittleStation() {
                return littleStation;
            }

            public void setLittleStation(String littleStation) {
                this.littleStation = littleStation;
            }

            public String getSpecialStation() {
                return specialStation;
            }

            public void setSpecialStation(String specialStation) {
                this.specialStation = specialStation;
            }

            public String getEnsureStation() {
                return ensureStation;
            }

            public void setEnsureStation(String ensureStation) {
                this.ensureStation = ensureStation;
            }
        }

        /**
         * Entry type of JiuList, again a separate copy of the twenty-one-field layout, so
         * converting to or from the other record classes means copying field by field.
         */
        public static class JiuListBean {
            private String remark;
            /**
             * Stored as given, with no link to JiuList membership enforced.
             */
            private String zbType;
            /**
             * Keyed by nothing; two entries with the same sid stay distinct because equals and
             * hashCode are not overridden.
             */
            private String sid;
            private String name;
            private String technical;
            private String application;
            /**
             * The five s-suffixed fields, each independent of the matching q and unsuffixed
             * fields.
             */
            private String littleStations;
            private String secondStations;
            private String firstStations;
            private String specialStations;
            private String ensureStations;
            /**
             * The q-suffixed group, held as text like the rest.
             */
            private String firstStationq;
            private String secondStationq;
            private String littleStationq;
            private String specialStationq;
            private String ensureStationq;
            /**
             * The unsuffixed group; each value is null until set.
             */
            private String firstStation;
            private String secondStation;
            private String littleStation;
            private String specialStation;
            private String ensureStation;

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getZbType() {
                return zbType;
            }

            public void setZbType(String zbType) {
                this.zbType = zbType;
            }

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getTechnical() {
                return technical;
            }

            public void setTechnical(String technical) {
                this.technical = technical;
            }

            public String getApplication() {
                return application;
            }

            public void setApplication(String application) {
                this.application = application;
            }

            public String getLittleStations() {
                return littleStations;
            }

            public void setLittleStations(String littleStations) {
                this.littleStations = littleStations;
            }

            public String getSecondStations() {
                return secondStations;
            }

            public void setSecondStations(String secondStations) {
                this.secondStations = secondStations;
            }

            public String getFirstStations() {
                return firstStations;
            }

            public void setFirstStations(String firstStations) {
                this.firstStations = firstStations;
            }

            public String getSpecialStations() {
                return specialStations;
            }

            public void setSpecialStations(String specialStations) {
                this.specialStations = specialStations;
            }

            public String getEnsureStations() {
                return ensureStations;
            }

            public void setEnsureStations(String ensureStations) {
                this.ensureStations = ensureStations;
            }

            public String getFirstStationq() {
                return firstStationq;
            }

            public void setFirstStationq(String firstStationq) {
                this.firstStationq = firstStationq;
            }

            public String getSecondStationq() {
                return secondStationq;
            }

            public void setSecondStationq(String secondStationq) {
                this.secondStationq = secondStationq;
            }

            public String getLittleStationq() {
                return littleStationq;
            }

            public void setLittleStationq(String littleStationq) {
                this.littleStationq = littleStationq;
            }

            public String getSpecialStationq() {
                return specialStationq;
            }

            public void setSpecialStationq(String specialStationq) {
                this.specialStationq = specialStationq;
            }

            public String getEnsureStationq() {
                return ensureStationq;
            }

            public void setEnsureStationq(String ensureStationq) {
                this.ensureStationq = ensureStationq;
            }

            public String getFirstStation() {
                return firstStation;
            }

            public void setFirstStation(String firstStation) {
                this.firstStation = firstStation;
            }

            public String getSecondStation() {
                return secondStation;
            }

            public void setSecondStation(String secondStation) {
                this.secondStation = secondStation;
            }

            public String getLittleStation() {
                return littleStation;
            }

            public void setLittleStation(String littleStation) {
                this.littleStation = littleStation;
            }

            public String getSpecialStation() {
                return specialStation;
            }

            public void setSpecialStation(String specialStation) {
                this.specialStation = specialStation;
            }

            public String getEnsureStation() {
                return ensureStation;
            }

            public void setEnsureStation(String ensureStation) {
                this.ensureStation = ensureStation;
            }
        }

        /**
         * Entry type of OtherList, the fourth copy of the same field layout; any change to the
         * shape of one record class has to be repeated by hand in CheListBean, GerenListBean and
         * JiuListBean.
         */
        public static class OtherListBean {
            private String remark;
            /**
             * Arbitrary text; nothing checks it against OtherList membership.
             */
            private String zbType;
            /**
             * Not validated or deduplicated, and compared by identity because equals is not
             * overridden.
             */
            private String sid;
            private String name;
            private String technical;
            private String application;
            /**
             * The s-suffixed group; its setters do not touch the q or unsuffixed fields that share
             * a stem.
             */
            private String littleStations;
            private String secondStations;
            private String firstStations;
            private String specialStations;
            private String ensureStations;
            /**
             * The q-suffixed group, listed first, second, little as in the other classes.
             */
            private String firstStationq;
            private String secondStationq;
            private String littleStationq;
            private String specialStationq;
            private String ensureStationq;
            /**
             * The unsuffixed group, where every value starts null.
             */
            private String firstStation;
            private String secondStation;
            private String littleStation;
            private String specialStation;
            private String ensureStation;

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getZbType() {
                return zbType;
            }

            public void setZbType(String zbType) {
                this.zbType = zbType;
            }

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getTechnical() {
                return technical;
            }

            public void setTechnical(String technical) {
                this.technical = technical;
            }

            public String getApplication() {
                return application;
            }

            public void setApplication(String application) {
                this.application = application;
            }

            public String getLittleStations() {
                return littleStations;
            }

            public void setLittleStations(String littleStations) {
                this.littleStations = littleStations;
            }

            public String getSecondStations() {
                return secondStations;
            }

            public void setSecondStations(String secondStations) {
                this.secondStations = secondStations;
            }

            public String getFirstStations() {
                return firstStations;
            }

            public void setFirstStations(String firstStations) {
                this.firstStations = firstStations;
            }

            public String getSpecialStations() {
                return specialStations;
            }

            public void setSpecialStations(String specialStations) {
                this.specialStations = specialStations;
            }

            public String getEnsureStations() {
                return ensureStations;
            }

            public void setEnsureStations(String ensureStations) {
                this.ensureStations = ensureStations;
            }

            public String getFirstStationq() {
                return firstStationq;
            }

            public void setFirstStationq(String firstStationq) {
                this.firstStationq = firstStationq;
            }

            public String getSecondStationq() {
                return secondStationq;
            }

            public void setSecondStationq(String secondStationq) {
                this.secondStationq = secondStationq;
            }

            public String getLittleStationq() {
                return littleStationq;
            }

            public void setLittleStationq(String littleStationq) {
                this.littleStationq = littleStationq;
            }

            public String getSpecialStationq() {
                return specialStationq;
            }

            public void setSpecialStationq(String specialStationq) {
                this.specialStationq = specialStationq;
            }

            public String getEnsureStationq() {
                return ensureStationq;
            }

            public void setEnsureStationq(String ensureStationq) {
                this.ensureStationq = ensureStationq;
            }

            public String getFirstStation() {
                return firstStation;
            }

            public void setFirstStation(String firstStation) {
                this.firstStation = firstStation;
            }

            public String getSecondStation() {
                return secondStation;
            }

            public void setSecondStation(String secondStation) {
                this.secondStation = secondStation;
            }

            public String getLittleStation() {
                return littleStation;
            }

            public void setLittleStation(String littleStation) {
                this.littleStation = littleStation;
            }

            public String getSpecialStation() {
                return specialStation;
            }

            public void setSpecialStation(String specialStation) {
                this.specialStation = specialStation;
            }

            public String getEnsureStation() {
                return ensureStation;
            }

            /**
             * Last setter of the record layout; like the others it stores its argument as given,
             * null included.
             */
            public void setEnsureStation(String ensureStation) {
                this.ensureStation = ensureStation;
            }
        }
    }
}
