/*
 * Stores user session, location, messaging and splash-image settings in one private
 * SharedPreferences file opened from the application context. Each getter reads one key with a
 * fixed fallback. Each setter puts the value on the shared editor and commits it straight away, so
 * the value is saved by the time the setter returns. The loading-image methods treat four keys as
 * one record guarded by a flag: setLoadingImage writes it, hasLoadingImage checks the flag,
 * getLoadingImage rebuilds the object and clearLoadingImage blanks it.
 */
package com.hikvision.artemis.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.privalio.xfy.entity.LoadingImage;

public class SharePrefrenceUtil {
    private String cityMap;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private boolean show;

    /**
     * Using the application context means the instance holds no activity reference; the file name
     * and MODE_PRIVATE must stay unchanged or earlier values will not be found.
     */
    public SharePrefrenceUtil(Context context) {
        this.sharedPreferences = context.getApplicationContext().getSharedPreferences(
                "119", Context.MODE_PRIVATE);
        // One editor is created here and reused by every setter, and each setter commits whatever
        // has been put on it.
        this.editor = sharedPreferences.edit();
    }

    public boolean isShow() {
        return sharedPreferences.getBoolean("show", false);
    }

    public void setShow(boolean show)
    {
        // commit blocks the calling thread until the write finishes.
        editor.putBoolean("show", show);
        editor.commit();
    }

    public String getIdCard() {
        // Falls back to a non-empty placeholder instead of "", so an empty-string check cannot
        // tell whether an ID card was ever stored; getName works the same way.
        return sharedPreferences.getString("idCard", "未认证");
    }

    public void setIdCard(String idCard) {
        editor.putString("idCard", idCard);
        editor.commit();
    }

    public String getName() {
        return sharedPreferences.getString("name", "未实名");
    }

    public void setName(String name) {
        editor.putString("name", name);
        editor.commit();
    }

    public String getPhone() {
        return sharedPreferences.getString("phone", "");
    }

    public void setPhone(String phone) {
        editor.putString("phone", phone);
        editor.commit();
    }

    public String getUid() {
        return sharedPreferences.getString("uid", "");
    }

    public void setUid(String uid) {
        editor.putString("uid", uid);
        editor.commit();
    }

    public String getToken() {
        return sharedPreferences.getString("token", "");
    }

    public void setToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    public String getIsToken() {
        // The token flag is stored as text and reads "0" until setIsToken is first called.
        return sharedPreferences.getString("isToken", "0");
    }

    public void setIsToken(String isToken) {
        editor.putString("isToken", isToken);
        editor.commit();
    }

    public String getRoleIds() {
        return sharedPreferences.getString("roleIds", "");
    }

    public void setRoleIds(String roleIds) {
        editor.putString("roleIds", roleIds);
        editor.commit();
    }

    public int getType() {
        return sharedPreferences.getInt("type", 0);
    }

    public void setType(int type) {
        editor.putInt("type", type);
        editor.commit();
    }

    public String getUdid() {
        return sharedPreferences.getString("udid", "");
    }

    public void setUdid(String udid) {
        editor.putString("udid", udid);
        editor.commit();
    }

    public String getCity() {
        // Unlike most string getters here, the fallback is a non-empty city key, so "" is returned
        // only if an empty string was stored.
        return sharedPreferences.getString("city", "taiyuan");
    }

    public void setCity(String city) {
        editor.putString("city", city);
        editor.commit();
    }

    /**
     * Only a stored city of "suozhou" is rewritten, to "shuozhou", and committed. The default or
     * any other value is left alone, so a second call changes nothing.
     */
    public void resetShuozhou() {
        if ("suozhou".equals(getCity())) {
            setCity("shuozhou");
        }
    }

    public boolean isSmsIsDefault() {
        // Defaults to true, so an unset preference counts as the default choice; isDefault uses a
        // separate key with the same fallback.
        return sharedPreferences.getBoolean("smsIsDefault", true);
    }

    public void setSmsIsDefault(boolean isDefault) {
        editor.putBoolean("smsIsDefault", isDefault);
        editor.commit();
    }

    public String getSmsContent() {
        return sharedPreferences.getString("smsContent", "");
    }

    public void setSmsContent(String smsContent) {
        editor.putString("smsContent", smsContent);
        editor.commit();
    }

    public String getIsSmsFirstContent() {
        return sharedPreferences.getString("isSmsFirstContent", "");
    }

    public void setIsSmsFirstContent(String isSmsFirstContent) {
        editor.putString("isSmsFirstContent", isSmsFirstContent);
        editor.commit();
    }

    public String getSosContent() {
        return sharedPreferences.getString("sosContent", "");
    }

    public void setSosContent(String sosContent) {
        editor.putString("sosContent", sosContent);
        editor.commit();
    }

    public boolean isDefault() {
        return sharedPreferences.getBoolean("isDefault", true);
    }

    public void setIsDefault(boolean isDefault) {
        editor.putBoolean("isDefault", isDefault);
        editor.commit();
    }

    public String getCityMap() {
        return sharedPreferences.getString("cityMap", "");
    }

    public void setCityMap(String cityMap) {
        editor.putString("cityMap", cityMap);
        editor.commit();
    }

    public String getAreaMap() {
        return sharedPreferences.getString("areaMap", "");
    }

    public void setAreaMap(String areaMap) {
        editor.putString("areaMap", areaMap);
        editor.commit();
    }

    public String getProvice() {
        return sharedPreferences.getString("provice", "");
    }

    public void setProvice(String provice) {
        editor.putString("provice", provice);
        editor.commit();
    }

    public String getMyProvice() {
        return sharedPreferences.getString("myProvice", "北京市/朝阳区/安立路");
    }

    public void setMyProvice(String myProvice) {
        editor.putString("myProvice", myProvice);
        editor.commit();
    }

    public String getAddStr() {
        return sharedPreferences.getString("addStr", "");
    }

    public void setAddStr(String addStr) {
        editor.putString("addStr", addStr);
        editor.commit();
    }

    public String getLongitude() {
        // Longitude is saved under the short key "lng" and latitude under "lat"; renaming either
        // key would leave values already saved unreachable.
        return sharedPreferences.getString("lng", "");
    }

    public void setLongitude(String longitude) {
        editor.putString("lng", longitude);
        editor.commit();
    }

    public String getLatitude() {
        return sharedPreferences.getString("lat", "");
    }

    public void setLatitude(String latitude) {
        editor.putString("lat", latitude);
        editor.commit();
    }

    public String getStep() {
        return sharedPreferences.getString("step", "");
    }

    public void setStep(String step) {
        editor.putString("step", step);
        editor.commit();
    }

    public String getOrgzdid() {
        return sharedPreferences.getString("orgzdid", "");
    }

    public void setOrgzdid(String orgzdid) {
        editor.putString("orgzdid", orgzdid);
        editor.commit();
    }

    public String getOrgzdname() {
        return sharedPreferences.getString("orgzdname", "");
    }

    public void setOrgzdname(String orgzdname) {
        editor.putString("orgzdname", orgzdname);
        editor.commit();
    }

    public String getCars() {
        return sharedPreferences.getString("cars", "");
    }

    public void setCars(String cars) {
        editor.putString("cars", cars);
        editor.commit();
    }

    public String getFanghuoWangge() {
        // Falls back to "{}" so a caller that parses the result as JSON gets an empty object
        // instead of failing on "".
        return sharedPreferences.getString("fanghuowanggehua", "{}");
    }

    public void setFanghuoWangge(String jsonObject) {
        editor.putString("fanghuowanggehua", jsonObject);
        editor.commit();
    }

    /**
     * The three fields and the presence flag go in a single commit, so they are saved together. A
     * null image throws NullPointerException before anything is put or committed.
     */
    public void setLoadingImage(LoadingImage image) {
        editor.putString("loadingImageStartDate", image.getSxtime());
        editor.putString("loadingImageEndDate", image.getEdtime());
        editor.putString("loadingImageFilePath", image.getFilePath());
        editor.putBoolean("loadingImageHas", true);
        editor.commit();
    }

    public boolean hasLoadingImage() {
        // Reads only the flag; the three string keys are not checked.
        if (sharedPreferences.getBoolean("loadingImageHas", false)) {
            return true;
        } else {
            return false;
        }
    }

    public LoadingImage getLoadingImage() {
        // Ignores the flag. If nothing was saved, or after clearLoadingImage, all three fields
        // come back as "", so call hasLoadingImage first.
        LoadingImage image = new LoadingImage();
        image.setSxtime(sharedPreferences.getString("loadingImageStartDate", ""));
        image.setEdtime(sharedPreferences.getString("loadingImageEndDate", ""));
        image.setFilePath(sharedPreferences.getString("loadingImageFilePath", ""));
        return image;
    }

    public void clearLoadingImage() {
        // Overwrites the fields with "" instead of removing the keys; this matches the fallbacks
        // getLoadingImage uses.
        editor.putBoolean("loadingImageHas", false);
        editor.putString("loadingImageStartDate", "");
        editor.putString("loadingImageEndDate", "");
        editor.putString("loadingImageFilePath", "");
        editor.commit();
    }
}
