package com.privalio.xfy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.privalio.xfy.entity.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the requests and the saved login rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void bindUrlEncodesKeysAndValuesAndJoinsThemWithAmpersands() {
        PostParams params = new PostParams();
        params.put("city", "taiyuan");
        params.put("name or cop", "消防&站=1");
        assertEquals("city=taiyuan&name+or+cop=%E6%B6%88%E9%98%B2%26%E7%AB%99%3D1", params.bindUrl());
    }

    @Test
    public void savedObjectIsNullUntilPutAndAfterRemove() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(SharedPreferenceUtils.get(Account.class, context, "user", "account"));

        SharedPreferenceUtils.put(context, "user", "account",
                "{\"username\":\"admin\",\"password\":\"123456\",\"token\":\"t1\"}");
        Account account = SharedPreferenceUtils.get(Account.class, context, "user", "account");
        assertEquals("admin", account.getUsername());
        assertEquals("t1", account.getToken());

        SharedPreferenceUtils.remove(context, "user", "account");
        assertNull(SharedPreferenceUtils.get(Account.class, context, "user", "account"));
    }
}
