/*
 * Opens the equipment handbook from its home tile and pages through it. Each shown page must be
 * the one cached under pocCatch on external storage, and the test checks the menu's highlight and
 * indentation, the first- and last-page toasts, and a failed download that is fetched again. The
 * station equipment path runs from the handbook's dialog to the orgs list, the equipment tree and
 * an item's detail. After each test the server's access log must hold no API request sent in
 * clear.
 */
package com.privalio.xfy;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.xfy.ArbitrarilyListView.Node;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The equipment handbook and the station equipment. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentJobsTest {

    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    /** Waits until the book shows the cached file of that page, with the spinner gone. */
    private static void showsPage(ZbByzdTypeAcitivity book, int page) {
        ImageView image = (ImageView) book.findViewById(R.id.ts_image);
        File file = new File(Environment.getExternalStorageDirectory(), "pocCatch/" + page + ".jpg");
        // The shown bitmap must match the cached file pixel for pixel, so an image left over from
        // an earlier page does not count.
        AppHost.waitFor("page " + page, () -> image.getVisibility() == View.VISIBLE && file.exists()
                && image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(file.getPath())));
        // Checked only after the page shows, since the spinner is hidden once loading ends.
        assertEquals(View.GONE, book.findViewById(R.id.ts_pro).getVisibility());
    }

    private static TextView entry(ListView menu, int position) {
        // A fresh row from the adapter reflects its current state, such as which entry is
        // highlighted.
        return (TextView) menu.getAdapter().getView(position, null, menu).findViewById(R.id.tushu_menbu_text);
    }

    private static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Resetting matters because later waits treat any latest toast as new.
        ShadowToast.reset();
    }

    @Test
    public void handbookMenuPagesAndTheirEnds() throws Exception {
        ZbByzdTypeAcitivity book = UnitsJobsTest.tile(R.id.btnEquip, ZbByzdTypeAcitivity.class);
        ListView menu = (ListView) book.findViewById(R.id.zb_tushu_list);
        // The menu arrives over the network, so the test waits for all seven entries.
        AppHost.waitFor("the menu", () -> menu.getAdapter().getCount() == 7);
        showsPage(book, 1);
        assertEquals("2.1.1 扩张器", entry(menu, 5).getText().toString());
        // Entry 5 is indented three times as far as entry 6.
        assertEquals(3 * 52, entry(menu, 5).getPaddingLeft());
        assertEquals(52, entry(menu, 6).getPaddingLeft());

        // Going back from page 1 only toasts and leaves page 1 shown.
        book.findViewById(R.id.ts_last).performClick();
        toast("当前已是第一页");
        showsPage(book, 1);

        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 2);
        // Entry 1 is highlighted while page 2 shows, and the highlight goes back to the normal
        // colour once another entry takes it.
        assertEquals(Color.parseColor("#f03c3c"), entry(menu, 1).getCurrentTextColor());
        book.findViewById(R.id.ts_last).performClick();
        showsPage(book, 1);

        // Menu entry 5 jumps straight to page 8 and moves the highlight there.
        menu.performItemClick(null, 5, 5);
        showsPage(book, 8);
        assertEquals(Color.parseColor("#f03c3c"), entry(menu, 5).getCurrentTextColor());
        assertEquals(Color.parseColor("#3c3c3c"), entry(menu, 1).getCurrentTextColor());

        menu.performItemClick(null, 6, 6);
        showsPage(book, 10);
        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 11);
        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 12);
        book.findViewById(R.id.ts_next).performClick();
        // The end-of-book toast can come only after looper work, so it is waited for rather than
        // asserted at once.
        AppHost.waitFor("the end of the book", () -> ShadowToast.getLatestToast() != null);
        toast("当前已是最后一页");
        // the last page stays shown, and the book goes back from it
        showsPage(book, 12);
        // Paging back from the end works, and a second forward step past page 12 gives the same
        // toast.
        book.findViewById(R.id.ts_last).performClick();
        showsPage(book, 11);
        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 12);
        book.findViewById(R.id.ts_next).performClick();
        toast("当前已是最后一页");
        showsPage(book, 12);
    }

    @Test
    public void theBookEndsAtItsLastPageWhicheverPageWasFetchedLast() throws Exception {
        ZbByzdTypeAcitivity book = UnitsJobsTest.tile(R.id.btnEquip, ZbByzdTypeAcitivity.class);
        ListView menu = (ListView) book.findViewById(R.id.zb_tushu_list);
        AppHost.waitFor("the menu", () -> menu.getAdapter().getCount() == 7);
        showsPage(book, 1);
        menu.performItemClick(null, 6, 6);
        showsPage(book, 10);
        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 11);
        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 12);
        // an earlier chapter is fetched, then the last pages are paged through from the cache
        menu.performItemClick(null, 3, 3);
        showsPage(book, 6);
        menu.performItemClick(null, 6, 6);
        showsPage(book, 10);
        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 11);
        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 12);
        book.findViewById(R.id.ts_next).performClick();
        AppHost.waitFor("the end of the book", () -> ShadowToast.getLatestToast() != null);
        toast("当前已是最后一页");
        book.findViewById(R.id.ts_last).performClick();
        showsPage(book, 11);
        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 12);
    }

    @Test
    public void aPageThatFailsToDownloadIsFetchedAgainWhenReachedAgain() throws Exception {
        ZbByzdTypeAcitivity book = UnitsJobsTest.tile(R.id.btnEquip, ZbByzdTypeAcitivity.class);
        showsPage(book, 1);
        // the pictures' host cannot be reached while the next page downloads
        String proxyPort = System.getProperty("http.proxyPort");
        // Binding port 0 picks a free port; once closed, that port takes no connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The next page's download goes through a proxy that cannot be reached; the finally block
        // restores the real port even if the wait times out.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            book.findViewById(R.id.ts_next).performClick();
            AppHost.waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // On failure the spinner is hidden and no page 2 file is left behind, so nothing stale is
        // cached.
        toast("加载失败");
        assertEquals(View.GONE, book.findViewById(R.id.ts_pro).getVisibility());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "pocCatch/2.jpg").exists());

        // Reaching page 2 again downloads it anew, now that the proxy works.
        book.findViewById(R.id.ts_last).performClick();
        showsPage(book, 1);
        book.findViewById(R.id.ts_next).performClick();
        showsPage(book, 2);
    }

    @Test
    public void stationEquipmentFromTheHandbookToAnItemsDetail() throws Exception {
        ZbByzdTypeAcitivity book = UnitsJobsTest.tile(R.id.btnEquip, ZbByzdTypeAcitivity.class);
        // The settings button opens a dialog whose first item leads to the station orgs.
        book.findViewById(R.id.btnTitleBarSetting).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ZFCQListActivity orgs = AppHost.next(book, ZFCQListActivity.class);
        assertEquals("普通一级消防站", text(orgs, R.id.tv_text));
        ListView orgList = (ListView) orgs.findViewById(R.id.id_tree);
        // The orgs load asynchronously; two rows are expected.
        AppHost.waitFor("the orgs", () -> orgList.getAdapter() != null && orgList.getAdapter().getCount() == 2);
        View row = orgList.getAdapter().getView(1, null, orgList);
        assertEquals("杏花岭中队", text(row, R.id.id_treenode_label));

        // The row's own ry view opens the org's equipment, not a click on the row.
        row.findViewById(R.id.ry).performClick();
        ZFZListActivity items = AppHost.next(orgs, ZFZListActivity.class);
        ListView tree = (ListView) items.findViewById(R.id.id_tree);
        AppHost.waitFor("the tree", () -> tree.getAdapter() != null);
        // Twelve names, in depth-first order, with every category expanded.
        assertEquals("消防车辆 水罐消防车 登高平台消防车 个人防护装备 消防头盔 正压式空气呼吸器 抢险救援器材 液压扩张器 生命探测仪 "
                + "其他器材 移动照明灯组 泡沫液", names(tree));
        // Row 3 is 个人防护装备; clicking it hides its two children.
        tree.performItemClick(null, 3, 3);
        assertEquals("消防车辆 水罐消防车 登高平台消防车 个人防护装备 抢险救援器材 液压扩张器 生命探测仪 其他器材 移动照明灯组 泡沫液",
                names(tree));
        // A second click expands it again. A category click opens no screen.
        tree.performItemClick(null, 3, 3);
        assertEquals(12, tree.getAdapter().getCount());
        assertNull(shadowOf(items).getNextStartedActivity());

        // Row 1 is a leaf item, 水罐消防车, so the click opens its detail.
        tree.performItemClick(null, 1, 1);
        ZFZBActivity detail = AppHost.next(items, ZFZBActivity.class);
        assertEquals("普通一级消防站", text(detail, R.id.tv_text));
        assertEquals("水罐消防车", text(detail, R.id.tv_name));
        assertEquals("供水灭火", text(detail, R.id.tv_application));
        assertEquals("2", text(detail, R.id.tv_station));
        assertEquals("1", text(detail, R.id.tv_stations));
        assertEquals("必配", text(detail, R.id.tv_stationq));
    }

    /**
     * Node names in row order, separated by spaces, for comparing the tree's visible rows in one
     * string.
     */
    private static String names(ListView tree) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : " ").append(((Node) tree.getAdapter().getItem(i)).getName());
        }
        return sb.toString();
    }
}
