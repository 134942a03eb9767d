/*
 * Shows the group-buy list screen, with a header whose left button closes the screen. The list is
 * a PullToRefresh view built from a request constant, an empty parameter map, a shared row list
 * and a GrouponListAdapter, and it is added into a container layout. Tapping a row opens
 * GrouponDetailsActivity with that row's "id" as the "gid" extra. Each data load starts the
 * adapter's ticker, and destroying the screen stops it.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GrouponListActivity extends BaseActivity {
    private static final String TAG = "======== GrouponListActivity ========";

    private Header mHeader;
    private LinearLayout mLayout;
    private ArrayList<JSONObject> mDataJsonList;
    private GrouponListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupon_fragment);
        Common.println(TAG);
        initView();
    }

    private void initView() {
        mHeader = (Header) findViewById(R.id.groupon_list_header);
        mHeader.setHeaderText("团购");
        // The right header button is hidden but keeps its space, since INVISIBLE does not collapse
        // it the way GONE would.
        mHeader.setRightVisibility(View.INVISIBLE);
        mHeader.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GrouponListActivity.this.finish();
            }
        });

        mLayout = (LinearLayout) findViewById(R.id.groupon_list_lin);

        // One list object goes to both the adapter and PullToRefresh, so the two of them read and
        // fill the same set of rows.
        mDataJsonList = new ArrayList<>();
        adapter = new GrouponListAdapter(this, mDataJsonList);

        // The list request is sent with no extra parameters.
        HashMap<String, String> mHashMap = new HashMap<>();
        View view = new PullToRefresh(this).getView(Constant.GET_GROUPONDETAILSLIST_V2, mHashMap, mDataJsonList, adapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // optInt gives 0 when a row has no "id", so the details screen would then receive
                // gid 0.
                int groupID = mDataJsonList.get(pos).optInt("id");
                Intent intent = new Intent(GrouponListActivity.this, GrouponDetailsActivity.class);
                intent.putExtra("gid", groupID);
                startActivity(intent);
            }

            @Override
            public void onDataLoaded(JSONObject data, ArrayList<JSONObject> dataList) {
                mDataJsonList = dataList;
                Common.println("mDataJsonList: " + mDataJsonList);
                // Starts the once-per-second redraw; a reload restarts the one ticker.
                adapter.start();
            }
        });

        // The pull-to-refresh view is the only content placed in the container.
        mLayout.addView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps the handler from posting redraws for a screen that is
        // gone.
        adapter.stop();
    }
}
