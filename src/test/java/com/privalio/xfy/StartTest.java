/*
 * Covers the app's start and login paths under Robolectric. After three seconds a splash goes to
 * the login screen when no account is saved, and logs in silently and opens home when one is. If
 * that silent login cannot reach the server, the splash falls back to the login screen. A good
 * form login saves the account with a token, while a wrong password shows the server's message,
 * starts nothing and saves nothing. Several tests rely on AppHost.login leaving a saved account
 * behind for the next splash.
 */
package com.privalio.xfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.privalio.xfy.entity.Account;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start and the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    @Test
    public void aFreshStartOpensTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Passes the three seconds the splash waits before choosing where to go; with nothing
        // saved it must pick the login screen.
        AppHost.pass(Duration.ofSeconds(3));
        AppHost.started(splash, LoginActivity.class);
    }

    @Test
    public void aStartWithASavedAccountLogsInSilently() {
        // Logging in first leaves the saved account that this splash then uses.
        AppHost.login("admin", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.pass(Duration.ofSeconds(3));
        // The silent login is a network call, so its result is awaited after the three seconds
        // instead of being checked at once.
        AppHost.waitFor("silent login", () -> shadowOf(splash).peekNextStartedActivity() != null);
        AppHost.started(splash, MainActivity.class);
    }

    @Test
    public void aSilentLoginWithoutTheServerOpensTheLoginScreen() throws Exception {
        AppHost.login("admin", "123456");
        // Binding port 0 picks a free local port, and closing it at once leaves a port nothing
        // listens on, so pointing https.proxyPort there makes every HTTPS request fail to connect.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        gone.close();
        System.setProperty("https.proxyPort", String.valueOf(gone.getLocalPort()));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppHost.pass(Duration.ofSeconds(3));
            AppHost.waitFor("the failed login", () -> shadowOf(splash).peekNextStartedActivity() != null);
            AppHost.started(splash, LoginActivity.class);
        } finally {
            // Starts backend.Server again and points https.proxyPort at the port it returns, even
            // if an assert failed, so later tests reach the server.
            System.setProperty("https.proxyPort", String.valueOf(backend.Server.start()));
        }
    }

    @Test
    public void aGoodLoginSavesTheAccountAndOpensHome() {
        MainActivity main = AppHost.login("admin", "123456");
        // The account is read back from the "user" preferences under the key "account"; its token
        // must be present.
        Account account = SharedPreferenceUtils.get(Account.class, main, "user", "account");
        assertEquals("admin", account.getUsername());
        assertNotNull(account.getToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        // Only serve is called, with no login, because this test fills in the login form itself.
        AppHost.serve();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("admin");
        ((EditText) login.findViewById(R.id.et_Password)).setText("wrong");
        AppHost.click(login.findViewById(R.id.btnLogin));
        AppHost.waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login must leave no saved account that a later start could use for a silent
        // login.
        assertNull(SharedPreferenceUtils.get(Account.class, login, "user", "account"));
    }
}
