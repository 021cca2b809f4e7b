/*
 * Loads the organisation phone book for the stored user and shows it as an expandable tree. After
 * the "通讯录" title and back button are set up, getPhone posts city and uid, and the reply is parsed
 * into a PhoneModel. A nested walk then turns it into Element rows up to five levels deep. Nodes
 * with nodeType 0 act as departments named by o_name whose children are scanned, and other nodes
 * become people carrying a real name, phone and head image. Level-0 roots go into elements and
 * everything else into elementsData, and both lists then go to a TreeViewAdapter.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privalio.treeview.Element;
import com.privalio.treeview.TreeViewAdapter;
import com.privalio.treeview.TreeViewItemClickListener;
import com.privalio.xfy.entity.PhoneModel;
import com.privalio.xfy.entity.User;
import com.privalio.xfy.utils.GsonTools;
import com.privalio.xfy.utils.HttpNetUtils;
import com.privalio.xfy.utils.PostParams;
import com.privalio.xfy.utils.RespListener;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PhoneBooksActivity extends Activity {
    private ImageView back;
    private TextView center_titile;
    /**
     * Handed to TreeViewAdapter, which inflates the tree rows with it.
     */
    private LayoutInflater inflater;
    private ListView mTree;
    /**
     * Holds only the level-0 departments, one per otherdepart entry.
     */
    private ArrayList<Element> elements;
    /**
     * Holds every node below the roots, each placed after its parent. Each root is also added here
     * once per child.
     */
    private ArrayList<Element> elementsData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_work_list);
        inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        back = findViewById(R.id.back);
        center_titile = findViewById(R.id.center_titile);
        mTree = findViewById(R.id.list);
        center_titile.setText("通讯录");
        init();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Both lists must exist before getPhone, because the response callback appends to them.
     */
    private void init() {
        elements=new ArrayList<>();
        elementsData=new ArrayList<>();
        getPhone();
    }

    /**
     * Runs asynchronously. Nothing is shown until the response callback builds the adapter.
     */
    public void getPhone(){
        User user = SharedPreferenceUtils.get(User.class, getApplicationContext(), "user", "user");
        PostParams params = new PostParams();
        params.put("city", "taiyuan");
        params.put("uid",user.getUid());
        HttpNetUtils.PHONE_BOOK(this, params, new RespListener(this) {
            @Override
            public void getResp(JSONObject response) {
                PhoneModel phoneModel = GsonTools.getVo(response.toString(), PhoneModel.class);
                // Only a 200 code fills the tree. Any other code leaves the list empty.
                if (phoneModel.getCode() == 200) {
                    Log.e("size",""+phoneModel.getData().getOtherdepart().size());
                    for (int i = 0; i < phoneModel.getData().getOtherdepart().size(); i++) {
                        // Each root is added at level 0 with parent id "root", no phone or image,
                        // and true as its first flag, which marks department nodes throughout the
                        // walk. People get false.
                        Element element= new Element(phoneModel.getData().getOtherdepart().get(i).getO_name(), 0,phoneModel.getData().getOtherdepart().get(i).getIdKey(),
                                "root", "", "", true, false);
                        elements.add(element);
                        // Only a root with nodeType 0 has its children read. Any other root
                        // appears without children.
                        if(phoneModel.getData().getOtherdepart().get(i).getNodeType()==0){
                            for(int j=0;j<phoneModel.getData().getOtherdepart().get(i).getChlidren().size();j++){
                                // Level-1 entries always use o_name with no phone, whatever their
                                // nodeType. Just before each one is stored, its root is stored
                                // again, so a root with 3 children appears 3 times in
                                // elementsData, each copy directly ahead of a child.
                                Element element1 = new Element(phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getO_name(), 1,
                                        phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getIdKey(), element.getId(), "", "", true, false);
                                //添加数据
                                elementsData.add(element);
                                elementsData.add(element1);
                                // Only level-1 departments are expanded further.
                                if(phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getNodeType()==0){
                                    for(int k=0;k<phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().size();k++){
                                        // At level 2, a department becomes element2 and its
                                        // children are scanned. Any other node is stored as a
                                        // level-2 person.
                                        if(phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getNodeType()==0){
                                            Element element2 = new Element(phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getO_name(), 2,
                                                    phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getIdKey(), element1.getId(), "", "", true, false);
                                            //添加数据
                                            elementsData.add(element2);
                                            for(int l=0;l<phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().size();l++){
                                                // At level 3, a department becomes element3 and all
                                                // of its children are added at level 4. Any other
                                                // node becomes a level-3 person under element2.
                                                if(phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getNodeType()==0){
                                                    Element element3 = new Element(phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getO_name(), 3,
                                                            phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getIdKey(), element2.getId(), "", "", true, false);
                                                    //添加数据
                                                    elementsData.add(element3);
                                                    // Level-4 children are all taken as people using
                                                    // name, phone and head image, without checking their
                                                    // nodeType, and their own children are never read.
                                                    for(int o=0;o<phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getChlidren().size();o++){
                                                        Element element4 = new Element(phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getChlidren().get(o).getU_real_name(), 4,
                                                                phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getChlidren().get(o).getIdKey(),
                                                                element3.getId(),
                                                                phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getChlidren().get(o).getU_telphone(),
                                                                phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getChlidren().get(o).getU_headimg(), false, false);
                                                        //添加数据
                                                        elementsData.add(element4);
                                                    }
                                                }else{
                                                    // A person found at level 3 is parented to element2,
                                                    // the level-2 department being scanned.
                                                    Element element4 = new Element(phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getU_real_name(), 3,
                                                            phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getIdKey(), element2.getId(),
                                                            phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getU_telphone(),
                                                            phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getChlidren().get(l).getU_headimg(), false, false);
                                                    //添加数据
                                                    elementsData.add(element4);
                                                }
                                            }
                                        }else{
                                            // A person found at level 2 is parented to element1.
                                            Element element3 = new Element(phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getU_real_name(), 2,
                                                    phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getIdKey(), element1.getId(),
                                                    phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getU_telphone(),
                                                    phoneModel.getData().getOtherdepart().get(i).getChlidren().get(j).getChlidren().get(k).getU_headimg(), false, false);
                                            //添加数据
                                            elementsData.add(element3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The adapter is built once, after the whole walk, from the root list and the
                    // flat descendant list.
                    TreeViewAdapter adapter = new TreeViewAdapter(PhoneBooksActivity.this, elements, elementsData,
                            inflater);
                    // Item clicks are routed through a listener that wraps the adapter.
                    TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(adapter);
                    mTree.setAdapter(adapter);
                    mTree.setOnItemClickListener(treeViewItemClickListener);
                }
            }

            // A failed request is ignored and the list stays empty.
            @Override
            public void doFailed() {

            }
        });
    }
}
