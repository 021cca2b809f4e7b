/*
 * Pages through an equipment book whose pages are images, with a table of contents beside them.
 * Each page is fetched from the server, saved as <page>.jpg in the external-storage folder
 * pocCatch, and shown in a zoomable view. changePage is the one way to show a page: it either
 * posts the cached file to the handler or calls savePic, whose worker thread downloads the file
 * and posts back. pageNumber, totalNumber and pagePosition are shared by the arrow buttons, the
 * contents list and the download replies. When the screen is destroyed, the cached page files are
 * deleted.
 */
package com.privalio.xfy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.entity.TuShuMenu;
import com.privalio.xfy.utils.HttpNetUtils;
import com.privalio.xfy.utils.PostParams;
import com.privalio.xfy.utils.RespListener;
import com.privalio.xfy.view.ZoomImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_zb_book)
public class ZbByzdTypeAcitivity extends TitleActivity {
    @ViewInject(R.id.ts_image)
    private ZoomImageView ts_image;
    @ViewInject(R.id.zb_tushu_list)
    private ListView zb_tushu_list;
    @ViewInject(R.id.ts_last)
    private ImageView ts_last;
    @ViewInject(R.id.ts_next)
    private ImageView ts_next;
    @ViewInject(R.id.ts_pro)
    private ProgressBar ts_pro;
    /**
     * Cache folder for pages, stored as imgPath/<page>.jpg. changePage treats an existing file as
     * an already loaded page.
     */
    private String imgPath;
    private Handler handler;
    /**
     * Page currently requested or shown; onCreate sets it to 1. Download replies compare against
     * it to decide whether to display what they fetched.
     */
    private int pageNumber = 0;
    /**
     * Last page number. It stays unknown until a reply comes back empty, so until then next is
     * never refused.
     */
    private int totalNumber = Integer.MAX_VALUE;
    /**
     * Flattened table of contents, with one row per entry at any depth, in the order postList
     * builds.
     */
    private List<TuShuMenu> list;
    private TushuListAdapter adapter;
    /**
     * Row to highlight and scroll to. A row click sets it, and scrollToPosition recomputes it from
     * pageNumber.
     */
    private int pagePosition = 0;

    /**
     * Maps the two arrow buttons onto changePage: 1 for previous and 2 for next.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ts_last:
                    changePage(1);
                    break;
                case R.id.ts_next:
                    changePage(2);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        x.view().inject(this);
        initTitleBarHideSetting(true, R.string.title_activity_zbbook);
        showSettingView(true, R.string.station_equipment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ZbByzdTypeAcitivity.this).setItems(new String[]{"普通一级消防站", "普通二级消防站",
                        "小型消防站", "特勤消防站", "战勤保障消防站"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chooser's item index 0 to 4 becomes the station extra "1" to "5".
                        // For example, the third item opens ZFCQListActivity with "3", which
                        // matches the codes that screen maps to labels.
                        startActivity(new Intent(ZbByzdTypeAcitivity.this, ZFCQListActivity.class).putExtra("station", "" + (which + 1)));
                    }
                }).show();
            }
        });
        // Created on the main thread, so download threads post here to touch views. For what 1,
        // arg1 carries the page number whose file to show; what 2 says the page could not be
        // fetched, and it is fetched again when it is reached again.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    ts_image.setImageURI(Uri.fromFile(new File(imgPath + "/" + msg.arg1 + ".jpg")));
                    ts_pro.setVisibility(View.GONE);
                    ts_image.setVisibility(View.VISIBLE);
                    // After a page is shown, the contents list moves to the section that page
                    // falls in.
                    scrollToPosition();
                } else if (msg.what == 2) {
                    ts_pro.setVisibility(View.GONE);
                    Toast.makeText(ZbByzdTypeAcitivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        };
        // Made at start so the first download can write here.
        imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pocCatch";
        File file = new File(imgPath);
        if (!file.exists()) file.mkdirs();

        list = new ArrayList<>();

        adapter = new TushuListAdapter();
        zb_tushu_list.setAdapter(adapter);

        zb_tushu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An entry with page 0 or less opens page 1. Example: an entry with yeshu 14 sets
                // pageNumber to 14 and highlights this row, then changePage(0) shows page 14
                // without stepping.
                int yeshu = list.get(position).getYeshu();
                pageNumber = yeshu > 0 ? yeshu : 1;
                pagePosition = position;
                adapter.notifyDataSetChanged();
                changePage(0);
            }
        });

        ts_last.setOnClickListener(onClickListener);
        ts_next.setOnClickListener(onClickListener);
        postList();
        // Setting pageNumber before changePage(0) makes the first load show page 1 without
        // stepping.
        pageNumber = 1;
        changePage(0);
    }

    /**
     * type 0 shows pageNumber as it is, 1 steps back and 2 steps forward. A step is refused with a
     * toast and no other change at page 1 or at totalNumber. Example: on page 5, next sets
     * fromPage to 5 and pageNumber to 6. If 6.jpg is cached it is shown at once; otherwise
     * savePic(2, 5) sends the direction and the page being left, not the target.
     */
    private void changePage(int type) {
        int fromPage = pageNumber;
        switch (type) {
            case 1:
                if (pageNumber <= 1) {
                    Toast.makeText(this, "当前已是第一页", Toast.LENGTH_SHORT).show();
                    return;
                }
                --pageNumber;
                break;
            case 2:
                if (pageNumber >= totalNumber) {
                    Toast.makeText(this, "当前已是最后一页", Toast.LENGTH_SHORT).show();
                    return;
                }
                ++pageNumber;
                break;
        }
        // The spinner replaces the image until the handler receives what 1 or what 2.
        ts_pro.setVisibility(View.VISIBLE);
        ts_image.setVisibility(View.GONE);
        // Pages already downloaded during this screen's life open without a request.
        File f = new File(imgPath + "/" + pageNumber + ".jpg");
        if (!f.exists()) {
            savePic(type, fromPage);
        } else {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = pageNumber;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Each file in the cache folder is deleted so pages do not outlive the screen. The folder
        // itself is kept.
        File file = new File(imgPath);
        // 判断缓存文件夹是否存在
        if (file.exists() || file.isDirectory()) {
            // 获取是缓存文件夹中的所有文件
            File[] files = file.listFiles();
            // 遍历文件
            for (File f : files) {
                f.delete();
            }
        }
        super.onDestroy();
    }

    /**
     * Requests a page entry, sending the direction, the page the request starts from and a fixed
     * city. A non-empty reply names its own page number and image location, and that page is
     * stored under its own number.
     */
    private void savePic(int type, int page) {
        PostParams post = new PostParams();
        post.put("page", "" + page);
        post.put("type", "" + type);
        post.put("city", "taiyuan");
        HttpNetUtils.GET_ZHUANGBEI_TUSHU(this, post, new RespListener(this) {
            @Override
            public void getResp(JSONObject json) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    JSONArray arr = data.getJSONArray("bookContentList");
                    if (arr.length() > 0) {
                        // The page number the reply says it carries. This number, not pageNumber,
                        // names the file, and it is checked again when the download ends.
                        final int currentNumber = arr.getJSONObject(0).getInt("yeshu");
                        final String imgSrc = "http://images.example/img/" +
                                arr.getJSONObject(0).getString("location") + ".htm?city=taiyuan";
                        // The download runs on its own thread and reaches the views only through
                        // handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                InputStream is = null;
                                OutputStream os = null;
                                try {
                                    URL url = new URL(imgSrc);
                                    URLConnection conn = url.openConnection();
                                    is = conn.getInputStream();
                                    conn.getContentLength();
                                    int len = 0;
                                    // Copies the stream in 1 KB chunks until read returns -1.
                                    byte[] buf = new byte[1024];
                                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        System.out.println("sd卡不存在 或不能读写");
                                    }
                                    // The folder is made again here in case it is gone.
                                    File dirFile = new File(imgPath);
                                    if (!dirFile.exists()) {
                                        dirFile.mkdirs();
                                    }
                                    String imgFile = imgPath + "/" + currentNumber + ".jpg";
                                    File pageFile = new File(imgFile);
                                    // Any earlier file for this page is replaced. If it cannot be
                                    // created, the download fails as below.
                                    if (pageFile.exists()) pageFile.delete();
                                    if (!pageFile.createNewFile()) {
                                        throw new IOException("cannot create " + imgFile);
                                    }
                                    os = new FileOutputStream(imgFile);
                                    while ((len = is.read(buf)) != -1) {
                                        os.write(buf, 0, len);
                                    }
                                    os.close();
                                    is.close();
                                    // If the user has moved to another page meanwhile, the file
                                    // stays as a cache entry but is not shown.
                                    if (pageNumber == currentNumber) {
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.arg1 = pageNumber;
                                        handler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    // A page left half written would show broken when reached, so
                                    // it goes; the spinner goes too if the user is still on it.
                                    try {
                                        if (os != null) os.close();
                                        if (is != null) is.close();
                                    } catch (IOException ignored) {
                                    }
                                    new File(imgPath + "/" + currentNumber + ".jpg").delete();
                                    if (pageNumber == currentNumber) {
                                        handler.sendEmptyMessage(2);
                                    }
                                    Log.i("异常", "" + e);
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(ZbByzdTypeAcitivity.this, "当前已是最后一页", Toast.LENGTH_SHORT).show();
                        // An empty result means the end of the book: the page the request was
                        // sent from is the last one and stays shown. Example: next on page 120
                        // finds no page, so totalNumber and pageNumber become 120 and "next" stops
                        // there.
                        totalNumber = page;
                        pageNumber = page;
                        ts_pro.setVisibility(View.GONE);
                        ts_image.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A reply lacking data or bookContentList, or with a bad field, ends the
                    // spinner with the failure toast.
                    Log.i("异常", "" + e);
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void doFailed() {
                // A failed request reaches the views only through handler, the same way a failed
                // download does.
                handler.sendEmptyMessage(2);
            }
        });
    }


    /**
     * Loads the table of contents. The reply's bookMulu string holds a JSON array of nested
     * entries that Gson turns into TuShuMenu objects, which are flattened and appended to list. On
     * a bad reply list is left as it was; on a failed request nothing happens.
     */
    private void postList() {
        PostParams post = new PostParams();
        post.put("city", "taiyuan");
        HttpNetUtils.GET_ZHUANGBEI_TUSHUMENU(this, post, new RespListener(this) {
            @Override
            public void getResp(JSONObject json) {
                try {
                    JSONObject data = json.getJSONObject("data");
                    String array = data.getString("bookMulu");
                    Gson gson = new Gson();
                    List<TuShuMenu> menus = gson.fromJson(array, new TypeToken<List<TuShuMenu>>() {
                    }.getType());
                    // Top-level entries get level 1, and each flattening pass gives the children
                    // it finds the next level.
                    for (TuShuMenu tuShuMenu : menus) tuShuMenu.setLevel(1);
                    int index = 1;
                    // flatten the menu tree one level per pass until no children remain
                    for (; ; ) {
                        boolean hasData = false;
                        int childLevel = ++index;
                        // Each pass puts every entry's children straight after it and then clears
                        // them from the parent, so the final order is depth first. Example: A with
                        // child B with child C, then D. Pass one gives A, B(2), D; pass two gives
                        // A, B, C(3), D; pass three finds no children and stops.
                        List<TuShuMenu> flattened = new ArrayList<>();
                        for (TuShuMenu tuShuMenu : menus) {
                            flattened.add(tuShuMenu);
                            if (tuShuMenu.getChlidren() != null) {
                                for (TuShuMenu child : tuShuMenu.getChlidren()) {
                                    child.setLevel(childLevel);
                                    flattened.add(child);
                                    hasData = true;
                                }
                                tuShuMenu.setChlidren(null);
                            }
                        }
                        menus.clear();
                        menus.addAll(flattened);
                        if (!hasData) break;
                    }
                    list.addAll(menus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter is told of the change even when parsing failed.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void doFailed() {

            }
        });
    }

    /**
     * Highlights the last row whose page is not above pageNumber, which is the section holding the
     * shown page when rows rise by page. Example: rows at pages 1, 5 and 12 with pageNumber 7
     * select row 1. If no row matches, pagePosition keeps its last value.
     */
    private void scrollToPosition() {
        for (int i = 0; i < list.size(); ++i) {
            if (pageNumber >= list.get(i).getYeshu())
                pagePosition = i;
        }
        adapter.notifyDataSetChanged();
        // Posted so the scroll runs after the list has handled the data change.
        zb_tushu_list.post(new Runnable() {
            @Override
            public void run() {
                zb_tushu_list.smoothScrollToPosition(pagePosition);
            }
        });
    }

    void unUseCode() {
    }

    /**
     * Reads the activity's list and pagePosition directly, so notifyDataSetChanged is needed after
     * either one changes.
     */
    class TushuListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ZbByzdTypeAcitivity.this).inflate(R.layout.item_tushu_menu, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TuShuMenu menu = list.get(position);
            holder.tvContent.setText(menu.getO_name());
            // Indents 52 pixels per level; for example, level 3 starts at 156.
            holder.tvContent.setPadding(menu.getLevel() * 52, 0, 0, 0);
            // Only the row at pagePosition gets the highlight colour; every other row gets the
            // normal one.
            if (pagePosition == position) {
                holder.tvContent.setTextColor(Color.parseColor("#f03c3c"));
            } else {
                holder.tvContent.setTextColor(Color.parseColor("#3c3c3c"));
            }
            return convertView;
        }

        /**
         * Caches the row's text view, found once per inflated row.
         */
        class ViewHolder {
            TextView tvContent;

            public ViewHolder(View itemView) {
                tvContent = (TextView) itemView.findViewById(R.id.tushu_menbu_text);
            }
        }

    }
}
