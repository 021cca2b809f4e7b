/*
 * Drives the settings screens end to end under Robolectric against an in-process backend. Each
 * test logs in through AppHost and opens settings with settings(). It then clicks through dialogs
 * and child activities, hands results back with AppHost.giveBack, and polls asynchronous work with
 * AppHost.waitFor. Assertions read view text, toasts, started intents, the downloaded file under
 * external storage, and the backend's live JSON data, which serverData() reaches by reflection.
 * After each test the teardown has AppHost assert that no API request was sent in clear.
 */
package com.privalio.xfy.setting;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privalio.xfy.AppHost;
import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.MainActivity;
import com.privalio.xfy.PasswordActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.onekey.OnekeyMapActivity;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, the user's profile, the password and the feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * Runs after every test, so a test that passes its own assertions still fails if AppHost saw
     * an API request sent in clear.
     */
    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    @Test
    public void theProfileShowsAndTheUpdateIsDownloadedAndInstalled() throws Exception {
        // settings() blocks until the profile name shows, so the profile fields read below are
        // already filled.
        SettingActivity setting = settings(AppHost.login("admin", "123456"), "王建国");
        assertEquals("太原市迎泽区迎泽大街1号", text(setting, R.id.tvPlace));
        assertEquals("13800000001", text(setting, R.id.tvMobile));
        assertEquals("已验证", text(setting, R.id.tvStatus));
        // The update check is asynchronous; the wait requires the latest dialog to have an update
        // button, which tells the update dialog apart from any other dialog.
        AppHost.click(setting.findViewById(R.id.rlCheckUpdate));
        AppHost.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Pressing update opens DownLoadDialog, which starts the installer from its own context,
        // so the intent is read from shadowOf(download) and not from setting.
        dialog.findViewById(R.id.update).performClick();
        DownLoadDialog download = AppHost.next(setting, DownLoadDialog.class);
        AppHost.waitFor("the installer", () -> shadowOf(download).peekNextStartedActivity() != null);
        Intent installer = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The data is a content URI from the file provider, not a file path, and it names the same
        // update/xfy-1.1.apk that apk() resolves under external storage.
        assertEquals("content://com.privalio.xfy.fileprovider/update/xfy-1.1.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        byte[] apk = Files.readAllBytes(apk().toPath());
        // An APK is a ZIP archive, so its first two bytes are the ZIP signature; ISO-8859-1 maps
        // each byte to one char, which makes the comparison byte-exact.
        assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
        assertTrue(download.isFinishing());
    }

    @Test
    public void theSameVersionIsReportedAsLatest() throws Exception {
        // The backend is started without a login, then the installed versionName is set to 1.1, so
        // the check reports nothing newer.
        AppHost.serve();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.privalio.xfy").versionName = "1.1";
        SettingActivity setting = settings(AppHost.login("admin", "123456"), "王建国");
        AppHost.click(setting.findViewById(R.id.rlCheckUpdate));
        AppHost.waitFor("the answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // hasUpdate is private, so reflection calls it to test the comparison alone; it must
        // return true only when the first version is newer than the second.
        Method hasUpdate = SettingActivity.class.getDeclaredMethod("hasUpdate", String.class, String.class);
        hasUpdate.setAccessible(true);
        // Each pair is checked both ways. The pair 1.10 and 1.9 shows that parts compare as
        // numbers, since 1.10 would sort before 1.9 as a string.
        String[][] newer = {{"1.1", "1.0"}, {"2.0", "1.9"}, {"1.10", "1.9"}};
        for (String[] pair : newer) {
            assertTrue(pair[0] + " > " + pair[1], (Boolean) hasUpdate.invoke(setting, pair[0], pair[1]));
            assertFalse(pair[1] + " < " + pair[0], (Boolean) hasUpdate.invoke(setting, pair[1], pair[0]));
        }
        // Equal versions are not an update.
        assertFalse((Boolean) hasUpdate.invoke(setting, "1.1", "1.1"));
    }

    @Test
    public void aCancelledDownloadIsNotInstalled() throws Exception {
        // The backend runs, but the download is diverted to the slow proxy below by changing
        // https.proxyPort.
        AppHost.serve();
        // a slow network: the proxy sends half the file, then the rest after the user cancelled
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 picks a free port, a backlog of 1 is enough for the single download connection,
        // and binding to loopback keeps it local.
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The proxy terminates TLS with the key pair held in the JVM trust store, so a client that
        // trusts that store accepts it as the server.
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream store = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(store, pass);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        // No trust managers are given because the server side never checks a client certificate.
        tls.init(keyManagers.getKeyManagers(), null, null);
        new Thread(() -> {
            // Acts as an HTTPS proxy: it reads the CONNECT head, answers that the tunnel is open,
            // then wraps the same socket in server-side TLS.
            try (Socket plain = slow.accept()) {
                skipHead(plain.getInputStream());
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                // The true argument is autoClose, so closing the TLS socket also closes the plain
                // one.
                SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(plain, "server.example", 443, true);
                s.setUseClientMode(false);
                // Discards the GET head inside the tunnel. The response promises 8192 bytes but
                // sends only 4096, then waits on the latch, so the client is mid-file when it is
                // cancelled.
                skipHead(s.getInputStream());
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 8192\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
                out.write(new byte[4096]);
                out.flush();
                cancelled.await();
                // After the cancel the rest is sent, so only the cancel keeps the file from
                // completing; any error here is printed and does not fail the test.
                out.write(new byte[4096]);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // The property is JVM-wide, so it is saved and restored in finally for the tests that
        // follow.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", String.valueOf(slow.getLocalPort()));
        try {
            // Builds the download screen directly from the source path and file name; the name
            // matches apk(), so the partial file can be watched on disk.
            Intent intent = new Intent().putExtra("download_src", "/upload/app/xfy-1.1.apk")
                    .putExtra("file_name", "xfy-1.1.apk");
            DownLoadDialog download = Robolectric.buildActivity(DownLoadDialog.class, intent).setup().get();
            // Once the file holds 4096 bytes, the first half is on disk and the read is blocked
            // waiting for the rest, so the cancel lands mid-download.
            AppHost.waitFor("half the file", () -> apk().length() == 4096);
            download.findViewById(R.id.download_cancel).performClick();
            cancelled.countDown();
            // downloadThread is private; joining it for at most ten seconds waits until the
            // download has reacted to the cancel and to the late second half.
            Field thread = DownLoadDialog.class.getDeclaredField("downloadThread");
            thread.setAccessible(true);
            ((Thread) thread.get(download)).join(10000);
            // Lets a second of posted work run, so a late start of the installer would still show
            // up.
            AppHost.pass(Duration.ofSeconds(1));
            assertTrue(download.isFinishing());
            assertNull(shadowOf(download).getNextStartedActivity());
        } finally {
            System.setProperty("https.proxyPort", port);
            slow.close();
        }
    }

    /**
     * Reads an HTTP head one byte at a time, so nothing after it is buffered away, such as the TLS
     * handshake that follows the CONNECT head. The loop stops on a CR right after an LF, and the
     * read after it takes the final LF; for a head ending CR LF CR LF it stops on the second CR.
     * It also stops at end of stream.
     */
    private static void skipHead(InputStream in) throws IOException {
        for (int last = 0, c; (c = in.read()) != -1 && !(last == '\n' && c == '\r'); last = c) {
        }
        in.read();
    }

    @Test
    public void aboutClearCacheAndLogOut() {
        MainActivity main = AppHost.login("admin", "123456");
        SettingActivity setting = settings(main, "王建国");
        // Only the start of the about screen is checked.
        AppHost.click(setting.findViewById(R.id.rlAboutUs));
        AppHost.started(setting, AboutUsActivity.class);
        AppHost.click(setting.findViewById(R.id.rlClearUp));
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
        // Logging out leads to the login screen, and both saved entries in the user preferences
        // are removed, so get returns null for each.
        AppHost.click(setting.findViewById(R.id.btnLogOut));
        AppHost.waitFor("the login screen", () -> shadowOf(setting).peekNextStartedActivity() != null);
        AppHost.started(setting, LoginActivity.class);
        assertNull(SharedPreferenceUtils.get(Account.class, setting, "user", "account"));
        assertNull(SharedPreferenceUtils.get(User.class, setting, "user", "user"));
    }

    @Test
    public void theUserEditsTheProfileWithAnAddressAndAnAvatar() throws Exception {
        SettingActivity setting = settings(AppHost.login("user", "123456"), "李强");
        // The second account starts unverified.
        assertEquals("未验证", text(setting, R.id.tvStatus));
        AppHost.click(setting.findViewById(R.id.rlUserInfo));
        Intent toUser = AppHost.started(setting, UserActivity.class);
        // Robolectric does not launch started intents, so each child screen is built from the
        // captured intent and its result is handed back with giveBack.
        UserActivity user = Robolectric.buildActivity(UserActivity.class, toUser).setup().get();
        ((EditText) user.findViewById(R.id.etNickname)).setText("李强国");
        ((EditText) user.findViewById(R.id.etMobile)).setText("13900000009");
        ((EditText) user.findViewById(R.id.etIdnumber)).setText("140105199001010022");

        AppHost.click(user.findViewById(R.id.tvToLocation));
        Intent toMap = AppHost.started(user, OnekeyMapActivity.class);
        OnekeyMapActivity map = Robolectric.buildActivity(OnekeyMapActivity.class, toMap).setup().get();
        ((EditText) map.findViewById(R.id.etKeyword)).setText("柳巷");
        ListView places = map.findViewById(R.id.lvResult);
        AppHost.waitFor("the places", () -> places.getAdapter().getCount() > 0);
        // Picks the first search result; its address is the one the profile must show after the
        // map returns.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        AppHost.click(map.findViewById(R.id.btnTitleBarSetting));
        AppHost.giveBack(user, toMap, map);
        assertEquals("山西省太原市迎泽区柳巷南路", text(user, R.id.tvPlace));

        AppHost.click(user.findViewById(R.id.ivImgBtn));
        Intent toPhoto = AppHost.started(user, PhotoActivity.class);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, toPhoto).setup().get();
        AppHost.click(photo.findViewById(R.id.btnTakePhoto));
        // Stands in for the camera by returning a 40 by 30 bitmap in the data extra, the thumbnail
        // form of an ACTION_IMAGE_CAPTURE result.
        Intent camera = shadowOf(photo).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertTrue(photo.isFinishing());
        AppHost.giveBack(user, toPhoto, photo);
        // The avatar is uploaded before the profile is saved; the wait holds until the backend's
        // stored image value for u2 starts with up.
        AppHost.waitFor("the avatar's upload", () -> serverUser("u2").get("u_headimg").getAsString().startsWith("up"));

        AppHost.click(user.findViewById(R.id.btnTitleBarSetting));
        AppHost.waitFor("the save", user::isFinishing);
        AppHost.giveBack(setting, toUser, user);
        AppHost.waitFor("the changed profile", () -> "李强国".equals(text(setting, R.id.tvUsername)));
        assertEquals("13900000009", text(setting, R.id.tvMobile));
        assertEquals("山西省太原市迎泽区柳巷南路", text(setting, R.id.tvPlace));
        // After saving with an ID number, the status reads verified.
        assertEquals("已验证", text(setting, R.id.tvStatus));
        // Neither the ID number nor the new mobile may appear anywhere in the backend's access
        // log.
        for (String secret : new String[] {"140105199001010022", "13900000009"}) {
            assertFalse(backend.Server.accessLog().toString().contains(secret));
        }
        // A width of 40 shows the header holds the photo taken above and not another image.
        ImageView head = setting.findViewById(R.id.imgUser);
        AppHost.waitFor("the avatar", () -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40);
    }

    @Test
    public void aNewPasswordReplacesTheOldOne() throws Exception {
        SettingActivity setting = settings(AppHost.login("user", "123456"), "李强");
        AppHost.click(setting.findViewById(R.id.rlUserInfo));
        UserActivity user = AppHost.next(setting, UserActivity.class);
        AppHost.click(user.findViewById(R.id.llModifyPwd));
        PasswordActivity password = AppHost.next(user, PasswordActivity.class);
        ((EditText) password.findViewById(R.id.etOldPwd)).setText("111111");
        ((EditText) password.findViewById(R.id.etPassword)).setText("654321");
        ((EditText) password.findViewById(R.id.etConfirm)).setText("654321");
        // The first confirm gives a wrong old password, so the server refuses it and no screen
        // starts.
        AppHost.click(password.findViewById(R.id.btnConfirm));
        AppHost.waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(password).getNextStartedActivity());
        ((EditText) password.findViewById(R.id.etOldPwd)).setText("123456");
        AppHost.click(password.findViewById(R.id.btnConfirm));
        // With the right old password the change succeeds and the user is sent back to log in.
        AppHost.waitFor("the login screen", () -> shadowOf(password).peekNextStartedActivity() != null);
        AppHost.started(password, LoginActivity.class);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());

        // The login with the new password must succeed; the old password is then tried on a fresh
        // login screen and must be refused.
        AppHost.login("user", "654321");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("user");
        ((EditText) login.findViewById(R.id.et_Password)).setText("123456");
        AppHost.click(login.findViewById(R.id.btnLogin));
        AppHost.waitFor("the answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // None of the passwords used may appear in the backend's access log.
        for (String secret : new String[] {"123456", "654321", "111111"}) {
            assertFalse(backend.Server.accessLog().toString().contains(secret));
        }
    }

    @Test
    public void theFeedbackReachesTheServer() throws Exception {
        SettingActivity setting = settings(AppHost.login("admin", "123456"), "王建国");
        AppHost.click(setting.findViewById(R.id.rlAdvice));
        FeedBackActivity feedback = AppHost.next(setting, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.etContent)).setText("地图加载太慢");
        AppHost.click(feedback.findViewById(R.id.btnConfirm));
        AppHost.waitFor("the screen to close", feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The newest feedback is the last element of the backend's feedbacks array; u1 is the
        // admin account logged in here.
        JsonArray all = serverData().getAsJsonArray("feedbacks");
        JsonObject last = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("地图加载太慢", last.get("content").getAsString());
        assertEquals("u1", last.get("uid").getAsString());
    }

    /** Opens the settings from the home screen's title bar and waits for the profile. */
    private SettingActivity settings(MainActivity main, String name) {
        AppHost.click(main.findViewById(R.id.btnTitleBarSetting));
        SettingActivity setting = AppHost.next(main, SettingActivity.class);
        // The profile loads asynchronously, and callers read its other fields right after this
        // returns, so the wait on the name is needed.
        AppHost.waitFor("the profile", () -> name.equals(text(setting, R.id.tvUsername)));
        return setting;
    }

    private static File apk() {
        // Where the downloaded package lands; both download tests read this file.
        return new File(Environment.getExternalStorageDirectory(), "update/xfy-1.1.apk");
    }

    /** The replacement server's data as it holds it now (it runs in this JVM). */
    private static JsonObject serverData() {
        try {
            // Both fields are private, so reflection reads the static api field and then its data
            // object. A missing field becomes an AssertionError, so the test fails instead of
            // erroring.
            Field api = backend.Server.class.getDeclaredField("api");
            api.setAccessible(true);
            Object server = api.get(null);
            Field data = server.getClass().getDeclaredField("data");
            data.setAccessible(true);
            return (JsonObject) data.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject serverUser(String uid) {
        // Searches the users array for the uid; an unknown uid fails the test instead of returning
        // null.
        for (JsonElement u : serverData().getAsJsonArray("users")) {
            if (uid.equals(u.getAsJsonObject().get("uid").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + uid);
    }
}
