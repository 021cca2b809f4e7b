/*
 * Shows the equipment list for one fire-station class, chosen by the caller, as an expandable
 * tree. onCreate reads the class code from the "station" intent extra, sets the heading text and
 * image for it, and then requests the equipment data. The response callback turns the four
 * equipment lists it receives into FileBean rows in mDatas and hands them to a SimpleTreeAdapter
 * on the ListView. The class code kept in the type field drives both the heading and which set of
 * per-station fields is copied into each row. Tapping a leaf row opens ZFZBActivity with that
 * row's details as extras.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.xfy.ArbitrarilyListView.FileBean;
import com.privalio.xfy.ArbitrarilyListView.Node;
import com.privalio.xfy.ArbitrarilyListView.SimpleTreeAdapter;
import com.privalio.xfy.ArbitrarilyListView.TreeListViewAdapter;
import com.privalio.xfy.entity.ZbByzdTypeModel;
import com.privalio.xfy.utils.GsonTools;
import com.privalio.xfy.utils.HttpNetUtils;
import com.privalio.xfy.utils.PostParams;
import com.privalio.xfy.utils.RespListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 装备查询列表
 */
public class ZFZListActivity extends Activity {
    /**
     * Tree list that the adapter is bound to once the response arrives; it stays empty until then
     * and also when the request fails.
     */
    private ListView mTree;
    private TextView tv_text;
    /**
     * Station class code "1" to "5" taken from the intent. It is kept in a field because the
     * response callback and the row click listener both read it long after onCreate returns.
     */
    private String type;
    /**
     * Flat list of rows, each naming its parent by id, from which SimpleTreeAdapter builds the
     * tree. It is filled only inside the response callback, only appended to, and never cleared.
     */
    private List<FileBean> mDatas = new ArrayList<>();
    private TreeListViewAdapter mAdapter;
    /**
     * Sizes of the four equipment lists (che, geren, jiu, other). They are written only when the
     * response code is 200, and they set both the loop bounds and the id offsets of the child
     * rows.
     */
    private int chei, gereni, jiui, otheri;
    private ImageView back,iv_zf;
    private TextView center_titile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zf_list);
        back = (ImageView) findViewById(R.id.back);
        center_titile = (TextView) findViewById(R.id.center_titile);
        mTree = (ListView) findViewById(R.id.id_tree);
        tv_text = (TextView) findViewById(R.id.tv_text);
        iv_zf = (ImageView) findViewById(R.id.iv_zf);
        center_titile.setText("消防装备查询");


        // The caller must supply the "station" extra, because every branch below calls equals on
        // it. A code outside "1" to "5" leaves the heading text and image as the layout defines
        // them.
        type = getIntent().getStringExtra("station");
        if (type.equals("1")) {
            tv_text.setText("普通一级消防站");
            iv_zf.setImageResource(R.drawable.iv_yiji);
        } else if (type.equals("2")) {
            tv_text.setText("普通二级消防站");
            iv_zf.setImageResource(R.drawable.iv_erji);
        } else if (type.equals("3")) {
            tv_text.setText("小型消防站");
            iv_zf.setImageResource(R.drawable.iv_xiaoxin);
        } else if (type.equals("4")) {
            tv_text.setText("特勤消防站");
            iv_zf.setImageResource(R.drawable.iv_teqin);
        } else if (type.equals("5")) {
            tv_text.setText("战勤保障消防站");
            iv_zf.setImageResource(R.drawable.iv_zhanqin);
        }

        // The request is sent only once, from onCreate, and the list is built when the response
        // arrives. Calling this again would append a second copy of every row, because mDatas is
        // never cleared.
        getZbbyzdType(type);
        // The back arrow only closes this screen; nothing is passed back to the caller.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZFZListActivity.this.finish();
            }
        });
    }


    /**
     * Sends the station code together with a fixed city value and builds the tree from the reply.
     * The request goes out with the station argument, but the callback branches on the type field;
     * the two match because onCreate passes type.
     */
    public void getZbbyzdType(String station) {
        PostParams params = new PostParams();
        params.put("station", station);
        params.put("city", "taiyuan");
        // The listener runs after the request completes. getResp fills and binds the list, and
        // doFailed leaves the screen as it is.
        HttpNetUtils.GET_ZBByzdType(this, params, new RespListener(this) {
            @Override
            public void getResp(JSONObject response) {
                // A null response skips everything below, including setAdapter, so the list stays
                // empty.
                if (response != null) {
                    ZbByzdTypeModel model = GsonTools.getVo(
                            response.toString(), ZbByzdTypeModel.class);
                    // The four category rows and the four list sizes are set only for code 200.
                    // The branches for types 2 to 5 come after this check, so for any other code
                    // they loop over whatever sizes the fields already hold, which is 0 on the
                    // first response.
                    if (model.getCode() == 200) {
                        // Category rows get ids 1 to 4 and parent id 0, so they form the top level
                        // of the tree. Each one is labelled with the zbType of the first item in
                        // its list, which means all four lists must be non-empty, or get(0) throws
                        // inside the callback. The "11" and the empty strings fill the remaining
                        // constructor slots.
                        mDatas.add(new FileBean(1, 0, model.getData().getCheList().get(0).getZbType(), "11", "", "", "", "", "", ""));
                        mDatas.add(new FileBean(2, 0, model.getData().getGerenList().get(0).getZbType(), "11", "", "", "", "", "", ""));
                        mDatas.add(new FileBean(3, 0, model.getData().getJiuList().get(0).getZbType(), "11", "", "", "", "", "", ""));
                        mDatas.add(new FileBean(4, 0, model.getData().getOtherList().get(0).getZbType(), "11", "", "", "", "", "", ""));
                        // The counts are read once and reused both for loop bounds and for id
                        // offsets, so the ids of the four groups follow on from each other without
                        // gaps.
                        chei = model.getData().getCheList().size();
                        gereni = model.getData().getGerenList().size();
                        jiui = model.getData().getJiuList().size();
                        otheri = model.getData().getOtherList().size();
                        // The type-1 branch is the only one nested inside the status check. Each
                        // branch copies the same name, sid, remark, application and technical
                        // fields, and only the station-specific triple differs: First* for type 1,
                        // Second* for 2, Little* for 3, Special* for 4 and Ensure* for 5.
                        if (type.equals("1")) {
                            for (int i = 0; i < chei; i++) {
                                // Child ids start at 5 so they never clash with the category ids 1
                                // to 4. The parent id 1 places each che item under the first
                                // category row.
                                FileBean bean = new FileBean(i + 5, 1,
                                        model.getData().getCheList().get(i).getName(),
                                        model.getData().getCheList().get(i).getSid(),
                                        model.getData().getCheList()
                                                .get(i).getFirstStation(),
                                        model.getData().getCheList().get(i).getFirstStations(), model.getData().getCheList().get(i).getFirstStationq(),
                                        model.getData().getCheList().get(i).getRemark(), model.getData().getCheList().get(i).getApplication(), model.getData().getCheList().get(i).getTechnical());
                                mDatas.add(bean);
                            }


                            // Geren ids follow straight after the che block. For example, with
                            // chei=3, gereni=2, jiui=4 and otheri=1, che gets ids 5 to 7, geren 8
                            // to 9, jiu 10 to 13 and other 14.
                            for (int i = 0; i < gereni; i++) {
                                mDatas.add(new FileBean(chei + i + 5, 2, model
                                        .getData().getGerenList().get(i).getName(),
                                        model.getData().getGerenList().get(i).getSid(), model.getData().getGerenList().get(i).getFirstStation(), model.getData().getGerenList().get(i).getFirstStations(),
                                        model.getData().getGerenList().get(i).getFirstStationq(), model.getData().getGerenList().get(i).getRemark(), model.getData().getGerenList().get(i).getApplication(), model.getData().getGerenList().get(i).getTechnical()));
                            }


                            // The jiu offset adds chei and gereni, so with the sizes in the
                            // earlier example the block starts at 3+2+5=10. Its parent id 3 ties
                            // these rows to the third category row.
                            for (int i = 0; i < jiui; i++) {
                                mDatas.add(new FileBean(chei + i + gereni + 5, 3, model
                                        .getData().getJiuList().get(i).getName(),
                                        model.getData().getJiuList().get(i).getSid(), model.getData().getJiuList().get(i).getFirstStation(), model.getData().getJiuList().get(i).getFirstStations(),
                                        model.getData().getJiuList().get(i).getFirstStationq(), model.getData().getJiuList().get(i).getRemark(), model.getData().getJiuList().get(i).getApplication(), model.getData().getJiuList().get(i).getTechnical()));
                            }


                            // The other block starts after all three earlier blocks
                            // (chei+gereni+jiui+5) and hangs under category row 4. Changing any
                            // block's order means changing these offsets as well.
                            for (int i = 0; i < otheri; i++) {
                                mDatas.add(new FileBean(chei + i + jiui + gereni + 5, 4, model
                                        .getData().getOtherList().get(i).getName(),
                                        model.getData().getOtherList().get(i).getSid(), model.getData().getOtherList().get(i).getFirstStation(), model.getData().getOtherList().get(i).getFirstStations(),
                                        model.getData().getOtherList().get(i).getFirstStationq(), model.getData().getOtherList().get(i).getRemark(), model.getData().getOtherList().get(i).getApplication(), model.getData().getOtherList().get(i).getTechnical()));
                            }


                        }

                    }


                    // Second-class stations use the Second* triple. The ids and parents are laid
                    // out exactly as in the type-1 branch.
                    if (type.equals("2")) {
                        for (int i = 0; i < chei; i++) {
                            mDatas.add(new FileBean(i + 5, 1,
                                    model.getData().getCheList().get(i).getName(), model.getData().getCheList().get(i).getSid(), model.getData().getCheList().get(i).getSecondStation(), model.getData().getCheList().get(i).getSecondStations(), model.getData().getCheList().get(i).getSecondStationq(),
                                    model.getData().getCheList().get(i).getRemark(), model.getData().getCheList().get(i).getApplication(), model.getData().getCheList().get(i).getTechnical()));
                        }
                        for (int i = 0; i < gereni; i++) {
                            mDatas.add(new FileBean(chei + i + 5, 2, model
                                    .getData().getGerenList().get(i).getName(), model.getData().getGerenList().get(i).getSid(), model.getData().getGerenList().get(i).getSecondStation(), model.getData().getGerenList().get(i).getSecondStations(), model.getData().getGerenList().get(i).getSecondStationq(),
                                    model.getData().getGerenList().get(i).getRemark(), model.getData().getGerenList().get(i).getApplication(), model.getData().getGerenList().get(i).getTechnical()));
                        }
                        for (int i = 0; i < jiui; i++) {
                            mDatas.add(new FileBean(chei + i + gereni + 5, 3, model
                                    .getData().getJiuList().get(i).getName(), model.getData().getJiuList().get(i).getSid(), model.getData().getJiuList().get(i).getSecondStation(), model.getData().getJiuList().get(i).getSecondStations(), model.getData().getJiuList().get(i).getSecondStationq(),
                                    model.getData().getJiuList().get(i).getRemark(), model.getData().getJiuList().get(i).getApplication(), model.getData().getJiuList().get(i).getTechnical()));
                        }
                        for (int i = 0; i < otheri; i++) {
                            mDatas.add(new FileBean(chei + i + jiui + gereni + 5, 4, model
                                    .getData().getOtherList().get(i).getName(), model.getData().getOtherList().get(i).getSid(), model.getData().getOtherList().get(i).getSecondStation(), model.getData().getOtherList().get(i).getSecondStations(), model.getData().getOtherList().get(i).getSecondStationq(),
                                    model.getData().getOtherList().get(i).getRemark(), model.getData().getOtherList().get(i).getApplication(), model.getData().getOtherList().get(i).getTechnical()));
                        }

                    }


                    // Small stations use the Little* triple, with the same id and parent layout as
                    // the other branches.
                    if (type.equals("3")) {
                        for (int i = 0; i < chei; i++) {
                            mDatas.add(new FileBean(i + 5, 1,
                                    model.getData().getCheList().get(i).getName(), model.getData().getCheList().get(i).getSid(), model.getData().getCheList().get(i).getLittleStation(), model.getData().getCheList().get(i).getLittleStations(), model.getData().getCheList().get(i).getLittleStationq(),
                                    model.getData().getCheList().get(i).getRemark(), model.getData().getCheList().get(i).getApplication(), model.getData().getCheList().get(i).getTechnical()));
                        }


                        for (int i = 0; i < gereni; i++) {
                            mDatas.add(new FileBean(chei + i + 5, 2, model
                                    .getData().getGerenList().get(i).getName(), model.getData().getGerenList().get(i).getSid(), model.getData().getGerenList().get(i).getLittleStation(), model.getData().getGerenList().get(i).getLittleStations(), model.getData().getGerenList().get(i).getLittleStationq(),
                                    model.getData().getGerenList().get(i).getRemark(), model.getData().getGerenList().get(i).getApplication(), model.getData().getGerenList().get(i).getTechnical()));
                        }


                        for (int i = 0; i < jiui; i++) {
                            mDatas.add(new FileBean(chei + i + gereni + 5, 3, model
                                    .getData().getJiuList().get(i).getName(), model.getData().getJiuList().get(i).getSid(), model.getData().getJiuList().get(i).getLittleStation(), model.getData().getJiuList().get(i).getLittleStations(), model.getData().getJiuList().get(i).getLittleStationq(),
                                    model.getData().getJiuList().get(i).getRemark(), model.getData().getJiuList().get(i).getApplication(), model.getData().getJiuList().get(i).getTechnical()));
                        }
                        for (int i = 0; i < otheri; i++) {
                            mDatas.add(new FileBean(chei + i + jiui + gereni + 5, 4, model
                                    .getData().getOtherList().get(i).getName(), model.getData().getOtherList().get(i).getSid(), model.getData().getOtherList().get(i).getLittleStation(), model.getData().getOtherList().get(i).getLittleStations(), model.getData().getOtherList().get(i).getLittleStationq(),
                                    model.getData().getOtherList().get(i).getRemark(), model.getData().getOtherList().get(i).getApplication(), model.getData().getOtherList().get(i).getTechnical()));
                        }
                    }

                    // Special-duty stations use the Special* triple, with the same id and parent
                    // layout as the other branches.
                    if (type.equals("4")) {
                        for (int i = 0; i < chei; i++) {
                            mDatas.add(new FileBean(i + 5, 1,
                                    model.getData().getCheList().get(i).getName(), model.getData().getCheList().get(i).getSid(), model.getData().getCheList().get(i).getSpecialStation(), model.getData().getCheList().get(i).getSpecialStations(), model.getData().getCheList().get(i).getSpecialStationq(),
                                    model.getData().getCheList().get(i).getRemark(), model.getData().getCheList().get(i).getApplication(), model.getData().getCheList().get(i).getTechnical()));
                        }


                        for (int i = 0; i < gereni; i++) {
                            mDatas.add(new FileBean(chei + i + 5, 2, model
                                    .getData().getGerenList().get(i).getName(), model.getData().getGerenList().get(i).getSid(), model.getData().getGerenList().get(i).getSpecialStation(), model.getData().getGerenList().get(i).getSpecialStations(), model.getData().getGerenList().get(i).getSpecialStationq(),
                                    model.getData().getGerenList().get(i).getRemark(), model.getData().getGerenList().get(i).getApplication(), model.getData().getGerenList().get(i).getTechnical()));
                        }


                        for (int i = 0; i < jiui; i++) {
                            mDatas.add(new FileBean(chei + i + gereni + 5, 3, model
                                    .getData().getJiuList().get(i).getName(), model.getData().getJiuList().get(i).getSid(), model.getData().getJiuList().get(i).getSpecialStation(), model.getData().getJiuList().get(i).getSpecialStations(), model.getData().getJiuList().get(i).getSpecialStationq(),
                                    model.getData().getJiuList().get(i).getRemark(), model.getData().getJiuList().get(i).getApplication(), model.getData().getJiuList().get(i).getTechnical()));
                        }
                        for (int i = 0; i < otheri; i++) {
                            mDatas.add(new FileBean(chei + i + jiui + gereni + 5, 4, model
                                    .getData().getOtherList().get(i).getName(), model.getData().getOtherList().get(i).getSid(), model.getData().getOtherList().get(i).getSpecialStation(), model.getData().getOtherList().get(i).getSpecialStations(), model.getData().getOtherList().get(i).getSpecialStationq(),
                                    model.getData().getOtherList().get(i).getRemark(), model.getData().getOtherList().get(i).getApplication(), model.getData().getOtherList().get(i).getTechnical()));
                        }
                    }

                    // Support stations use the Ensure* triple, with the same id and parent layout
                    // as the other branches.
                    if (type.equals("5")) {


                        for (int i = 0; i < chei; i++) {
                            mDatas.add(new FileBean(i + 5, 1,
                                    model.getData().getCheList().get(i).getName(), model.getData().getCheList().get(i).getSid(), model.getData().getCheList().get(i).getEnsureStation(), model.getData().getCheList().get(i).getEnsureStations(), model.getData().getCheList().get(i).getEnsureStationq(),
                                    model.getData().getCheList().get(i).getRemark(), model.getData().getCheList().get(i).getApplication(), model.getData().getCheList().get(i).getTechnical()));
                        }


                        for (int i = 0; i < gereni; i++) {
                            mDatas.add(new FileBean(chei + i + 5, 2, model
                                    .getData().getGerenList().get(i).getName(), model.getData().getGerenList().get(i).getSid(), model.getData().getGerenList().get(i).getEnsureStation(), model.getData().getGerenList().get(i).getEnsureStations(), model.getData().getGerenList().get(i).getEnsureStationq(),
                                    model.getData().getGerenList().get(i).getRemark(), model.getData().getGerenList().get(i).getApplication(), model.getData().getGerenList().get(i).getTechnical()));
                        }


                        for (int i = 0; i < jiui; i++) {
                            mDatas.add(new FileBean(chei + i + gereni + 5, 3, model
                                    .getData().getJiuList().get(i).getName(), model.getData().getJiuList().get(i).getSid(), model.getData().getJiuList().get(i).getEnsureStation(), model.getData().getJiuList().get(i).getEnsureStations(), model.getData().getJiuList().get(i).getEnsureStationq(),
                                    model.getData().getJiuList().get(i).getRemark(), model.getData().getJiuList().get(i).getApplication(), model.getData().getJiuList().get(i).getTechnical()));
                        }
                        for (int i = 0; i < otheri; i++) {
                            mDatas.add(new FileBean(chei + i + jiui + gereni + 5, 4, model
                                    .getData().getOtherList().get(i).getName(), model.getData().getOtherList().get(i).getSid(), model.getData().getOtherList().get(i).getEnsureStation(), model.getData().getOtherList().get(i).getEnsureStations(), model.getData().getOtherList().get(i).getEnsureStationq(),
                                    model.getData().getOtherList().get(i).getRemark(), model.getData().getOtherList().get(i).getApplication(), model.getData().getOtherList().get(i).getTechnical()));
                        }
                    }
                    // The adapter is built from the finished mDatas, so this must run after every
                    // row has been added. If construction throws, the error is only printed and
                    // mAdapter keeps its earlier value, which is null on the first response, and
                    // that value is what gets set on the list below.
                    try {
                        mAdapter = new SimpleTreeAdapter<FileBean>(mTree, ZFZListActivity.this,
                                mDatas, 10);


                        // The listener is attached to the adapter that was just built, so each
                        // time the adapter is rebuilt the listener has to be attached again.
                        mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

                            @Override
                            public void onClick(Node node, int position) {
                                // Only leaf nodes open the detail screen.
                                if (node.isLeaf()) {
                                    Intent intent = new Intent();
                                    // The type extra tells the detail screen which station class
                                    // the station, stations and stationq values below belong to.
                                    intent.putExtra("type", type);
                                    intent.putExtra("name", node.getName());
                                    intent.putExtra("application", node.getApplication());
                                    intent.putExtra("remark", node.getRemark());

                                    // These three values are the station-specific triple that the
                                    // matching type branch copied into the row.
                                    intent.putExtra("station", node.getStation());
                                    intent.putExtra("stations", node.getStations());
                                    intent.putExtra("stationq", node.getStationq());
                                    intent.putExtra("technical", node.getTechnical());
                                    intent.setClass(ZFZListActivity.this, ZFZBActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Binding happens here, after the try block, so the list shows the rows only
                    // once the whole response has been handled.
                    mTree.setAdapter(mAdapter);
                }

            }

            // On failure nothing is shown and no retry is made, so the list stays empty until the
            // screen is opened again.
            @Override
            public void doFailed() {
            }

        });
    }

}
