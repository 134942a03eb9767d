/*
 * Shows the signed-in user's VIP cards as a pull-to-refresh list and opens the mall VIP card
 * screen for a tapped card. onCreate inflates the layout, styles the header, routes both header
 * sides to onClick, then builds the list. A PullToRefresh view queries Constant.GET_VIP_CARD with
 * the user's phone number and reports each load back through a listener. A tap turns that row's
 * status, card number and background image into intent extras for MallVipCardMainActivity.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WfjbhMyVipCardsListActivity extends BaseActivity implements View.OnClickListener {
    private Header header;
    private LinearLayout listLin;

    private ArrayList<JSONObject> arrayList;
    private WfjbhMyVipCardsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wfjbh_my_vip_cards_list);
        getViews();
        setOnClickListener();
        getCardList();
    }

    private void getViews() {
        header = (Header)findViewById(R.id.wfjbh_my_vip_cards_list_header);
        listLin = (LinearLayout)findViewById(R.id.wfjbh_my_vip_cards_list_lin);

        header.setHeaderText("我的卡包");
        header.setRightText("绑定新卡");
        header.setRightTextColor(this.getResources().getColor(R.color.red_text));
        header.setLeftDrawable(this.getResources().getDrawable(R.drawable.ic_left_red));
    }

    private void setOnClickListener(){
        // Both header sides share onClick, which acts only when the clicked view's id is
        // R.id.new_back.
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
    }

    private void getCardList(){		
        // A new list and adapter are built on every call, and the same list instance goes to both
        // the adapter and PullToRefresh.
        arrayList = new ArrayList<JSONObject>();
        adapter = new WfjbhMyVipCardsListAdapter(WfjbhMyVipCardsListActivity.this,arrayList);
        Map<String, String> params = new HashMap<String, String>();
        // The only request parameter, "b", is the phone number stored for the current user.
        params.put("b", UserData.getUserPhone(WfjbhMyVipCardsListActivity.this));
        PullToRefresh pullToRefresh = new PullToRefresh(WfjbhMyVipCardsListActivity.this);
        View v = pullToRefresh.getView(Constant.GET_VIP_CARD, params, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(WfjbhMyVipCardsListActivity.this, MallVipCardMainActivity.class);
                // The mall id arrives from Common.getMid as a string and is parsed on each tap; a
                // non-numeric value makes Integer.parseInt throw NumberFormatException inside the
                // click handler.
                int mid = Integer.parseInt(Common.getMid(WfjbhMyVipCardsListActivity.this));
                // Row fields are read with optString, so a missing key yields an empty string, and
                // an empty "s" maps to status -1 below.
                String cn = arrayList.get(position).optString("cn");
                String imgUrl = arrayList.get(position).optString("bgi");
                String wfj = arrayList.get(position).optString("s");
                // card status: "Y" -> 1, "N" -> 2, anything else -> -1
                int wfjs = -1;
                if(wfj.equals("Y")){
                    wfjs = 1;
                }else if(wfj.equals("N")){
                    wfjs = 2;
                }
                intent.putExtra("mid", mid);
                intent.putExtra("wfjs", wfjs);
                // The card number and background image go along only for status 1; for status 2 or
                // -1 the target screen receives just "mid" and "wfjs".
                if(wfjs == 1){
                    intent.putExtra("cn", cn);
                    intent.putExtra("imgUrl", imgUrl);
                }
                startActivity(intent);
            }

            @Override
            public void onDataLoaded(JSONObject loadJsonObject,
                                     ArrayList<JSONObject> mArrayList) {
                // Replacing the field makes later taps index into the list the loader last
                // reported, so a tapped position is looked up in that list rather than in the one
                // created at the start.
                arrayList = mArrayList;
            }
        });
        listLin.addView(v);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.new_back) {
            WfjbhMyVipCardsListActivity.this.finish();
        }
    }
}
