/*
 * Checks three utility rules without any UI: PostParams form-encoding, SharedPreferenceUtils
 * storing a JSON string and parsing it back into an Account by file and key, and GsonTools turning
 * a JSON object into a map of typed values.
 */
package com.privalio.xfy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.privalio.xfy.entity.Account;

import java.util.Map;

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
        // Spaces become plus and UTF-8 bytes are percent-encoded. An & or = inside a value is
        // escaped, so it cannot split the pair.
        assertEquals("city=taiyuan&name+or+cop=%E6%B6%88%E9%98%B2%26%E7%AB%99%3D1", params.bindUrl());
    }

    @Test
    public void savedObjectIsNullUntilPutAndAfterRemove() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(SharedPreferenceUtils.get(Account.class, context, "user", "account"));

        // The value is stored as a JSON string, and get parses it into the class it is given.
        SharedPreferenceUtils.put(context, "user", "account",
                "{\"username\":\"admin\",\"password\":\"123456\",\"token\":\"t1\"}");
        Account account = SharedPreferenceUtils.get(Account.class, context, "user", "account");
        assertEquals("admin", account.getUsername());
        assertEquals("t1", account.getToken());

        // After remove, get returns null, the same as for a key never put.
        SharedPreferenceUtils.remove(context, "user", "account");
        assertNull(SharedPreferenceUtils.get(Account.class, context, "user", "account"));
    }

    @Test
    public void mapValuesComeBackAsTheClassAsked() {
        Map<String, Account> accounts = GsonTools.getMap(
                "{\"u1\":{\"username\":\"admin\",\"token\":\"t1\"},\"u2\":{\"username\":\"user\"}}", Account.class);
        assertEquals(2, accounts.size());
        Account admin = accounts.get("u1");
        assertEquals("admin", admin.getUsername());
        assertEquals("t1", admin.getToken());
        assertEquals("user", accounts.get("u2").getUsername());
    }
}
