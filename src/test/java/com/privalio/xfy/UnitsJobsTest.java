/*
 * Checks the key-unit search, the fire plans, the phone book and the battle-zone grid, each
 * reached by logging in as "user" and tapping its home tile. The helpers wait for lists the server
 * fills. rows waits until both the adapter and the laid-out children reach the expected count.
 * glided takes the Glide bitmap out of a cross-fade. shown renders every adapter row again to
 * describe the phone-book tree as one string. Row texts are read through AppHost.text.
 */
package com.privalio.xfy;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.joanzapata.pdfview.PDFView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Key units, fire plans, the phone book and the battle-zone grid. */
@RunWith(RobolectricTestRunner.class)
public class UnitsJobsTest {

    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    /** Logs in and taps a home tile. */
    static <T extends Activity> T tile(int id, Class<T> screen) {
        // Every screen in these tests is opened as the plain "user" account.
        MainActivity main = AppHost.login("user", "123456");
        AppHost.click(main.findViewById(id));
        return AppHost.next(main, screen);
    }

    /** The rows the list shows once the server has answered. */
    static AbsListView rows(Activity screen, int id, int count) {
        AbsListView list = (AbsListView) screen.findViewById(id);
        // Both counts must match: the adapter count shows the data arrived, and the child count
        // shows the rows are laid out, so getChildAt can reach each of them; with count 2, both
        // must equal 2.
        AppHost.waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() == count);
        return list;
    }

    /** The picture Glide put into the view (cross-fading from the placeholder), or null. */
    static Bitmap glided(ImageView image) {
        Drawable d = image.getDrawable();
        // During Glide's cross-fade the view holds a TransitionDrawable with the placeholder at
        // layer 0 and the loaded picture at layer 1.
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        // Any other drawable, such as the placeholder alone, counts as not loaded and gives null.
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void keyUnitSearchListsUnitsAndOpensOneWithItsParts() throws Exception {
        SearchCompanyAcitivity search = tile(R.id.btnKey, SearchCompanyAcitivity.class);
        // Searching with an empty box must only show a toast and start no screen.
        search.findViewById(R.id.sousuo).performClick();
        assertEquals("请输出搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.editText)).setText("迎泽大街");
        search.findViewById(R.id.sousuo).performClick();
        CopListByCoditionActivity found = AppHost.next(search, CopListByCoditionActivity.class);
        // The search text matches exactly two units, listed in the order the asserts below expect.
        AbsListView list = rows(found, R.id.list, 2);
        View first = list.getChildAt(0);
        assertEquals("万达广场", text(first, R.id.tv_danwei));
        assertEquals("太原市迎泽区迎泽大街77号", text(first, R.id.tv_place));
        assertEquals("赵明", text(first, R.id.tv_people));
        assertEquals("0351-4010001", text(first, R.id.tv_tel));
        assertEquals("太原火车站", text(list.getChildAt(1), R.id.tv_danwei));

        // The row's ry view is the tap target that opens the unit's own screen.
        first.findViewById(R.id.ry).performClick();
        TYCompanyActivity unit = AppHost.next(found, TYCompanyActivity.class);
        AbsListView parts = rows(unit, R.id.list, 3);
        assertEquals("万达广场", text(unit, R.id.tv_name));
        assertEquals("赵明", text(unit, R.id.tv_people));
        assertEquals("消防控制室", text(parts.getChildAt(1), R.id.tv_name));
        ImageView picture = (ImageView) parts.getChildAt(0).findViewById(R.id.iv_srctwo);
        AppHost.waitFor("the part's picture", () -> glided(picture) != null);
        // The bitmap's width must equal the ImageView's width, so the picture was sized to the
        // view it fills.
        assertEquals(picture.getWidth(), glided(picture).getWidth());
        // The third part has no second picture, so its view is hidden rather than left empty.
        assertEquals(View.GONE, parts.getChildAt(2).findViewById(R.id.iv_srctwo).getVisibility());
    }

    @Test
    public void aPlanOfALevelOpensAsPdf() throws Exception {
        YuAnTypeActivity type = tile(R.id.btnPlan, YuAnTypeActivity.class);
        type.findViewById(R.id.yuan_type_zongdui).performClick();
        YuAnListAcitivity plans = AppHost.next(type, YuAnListAcitivity.class);
        AbsListView list = rows(plans, R.id.list, 2);
        assertEquals("省人民医院灭火救援预案", text(list.getChildAt(0), R.id.tv_danwei));
        assertEquals("高校图书馆灭火救援预案", text(list.getChildAt(1), R.id.tv_danwei));

        list.getChildAt(1).findViewById(R.id.ry).performClick();
        YuAnActivity plan = AppHost.next(plans, YuAnActivity.class);
        PDFView pdf = (PDFView) plan.findViewById(R.id.pdfView);
        AppHost.waitFor("the PDF", () -> !pdf.getText().isEmpty());
        // The PDFView's text must read "PDF <name>: 2 pages, page 1", which shows the file opened
        // with two pages and the first page displayed.
        assertTrue(pdf.getText(), pdf.getText().matches("PDF .*: 2 pages, page 1"));
    }

    @Test
    public void phoneBookDepartmentsExpandAndCollapse() throws Exception {
        PhoneBooksActivity book = tile(R.id.btnMail, PhoneBooksActivity.class);
        AbsListView tree = rows(book, R.id.list, 2);
        // Rows are joined by "|"; ▶ marks a collapsed department, ▼ an expanded one, and a person
        // row shows the name followed by the phone.
        assertEquals("▶ 太原市消防支队|▶ 迎泽中队", shown(tree));

        // A null view is passed, and position and id are equal for this list.
        tree.performItemClick(null, 0, 0);
        assertEquals("▼ 太原市消防支队|▶ 司令部|▶ 政治部|▶ 迎泽中队", shown(tree));
        tree.performItemClick(null, 1, 1);
        // Expanding 司令部 puts 王建国 at position 2, so 作战训练科 moves to position 3, which is the row
        // tapped here.
        tree.performItemClick(null, 3, 3);
        assertEquals("▼ 太原市消防支队|▼ 司令部|王建国 13800000001|▼ 作战训练科|陈刚 13800000003|▶ 指挥中心|"
                + "▶ 政治部|▶ 迎泽中队", shown(tree));
        // Collapsing the top department hides everything under it, including the departments
        // expanded inside it.
        tree.performItemClick(null, 0, 0);
        assertEquals("▶ 太原市消防支队|▶ 迎泽中队", shown(tree));
    }

    /** The rows' texts, after the list has laid them out. */
    static String shown(AbsListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter instead of read from the children, so rows
            // outside the visible area are included too.
            View row = list.getAdapter().getView(i, null, list);
            TextView phone = (TextView) row.findViewById(android.R.id.text2);
            // The phone text is added only when text2 is visible, so department rows show their
            // name alone.
            sb.append(i == 0 ? "" : "|").append(text(row, android.R.id.text1))
                    .append(phone.getVisibility() == View.VISIBLE ? " " + phone.getText() : "");
        }
        return sb.toString();
    }

    @Test
    public void battleZoneGridShowsEachZoneWithItsPicture() throws Exception {
        ZhanQuImageActivity zones = tile(R.id.btnGrid, ZhanQuImageActivity.class);
        ViewGroup grid = (ViewGroup) zones.findViewById(R.id.grid);
        // The grid is checked by its child views, so the wait ends only once all three zones are
        // laid out.
        AppHost.waitFor("the zones", () -> grid.getChildCount() == 3);
        assertEquals("迎泽战区", text(grid.getChildAt(0), R.id.tv_zhanqu));
        assertEquals("小店战区", text(grid.getChildAt(2), R.id.tv_zhanqu));
        for (int i = 0; i < 3; i++) {
            ImageView picture = (ImageView) grid.getChildAt(i).findViewById(R.id.iv_zhanqu);
            // Each zone's picture is awaited on its own; any BitmapDrawable counts as loaded.
            AppHost.waitFor("zone picture " + i, () -> picture.getDrawable() instanceof BitmapDrawable);
        }
    }
}
