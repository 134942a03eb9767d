/*
 * Shows one card's total points at the top and a pull-to-refresh list of entries below, both from
 * Constant.QUERY_POINT_V2 queried with only the card number. When a load finishes, the listener
 * writes the response's top-level "p" into the header rich text. Tapping an entry opens
 * WfjbhPointsDetailActivity with the same card number and that entry's "mkt", and that screen
 * queries the same endpoint again with the market and dates added.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WfjbhPointsQureyActivity extends BaseActivity {
    private static final String TAG = "========= WfjbhPointsQureyActivity ========(主表) ";

    private Header header;
    private RichTextView pointsRichText;
    private LinearLayout pointsLin;

    private WfjbhPointsQureyAdapter adapter;
    private ArrayList<JSONObject> arrayList;

    /**
     * The three segments are a label, the value and a unit; only index 1 is replaced, with the
     * loaded total, before each setText.
     */
    private String[] textStrs = { "黑钻积分：", "000", "积分" };
    private int[] textSizes = { R.dimen.size_14, R.dimen.size_18,
            R.dimen.size_14 };
    private int[] textColors = { R.color.text_333333, R.color.red_text,
            R.color.text_666666 };

    private String cardNumber = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wfjbh_points_qurey);

        // getStringExtra returns null when the extra is absent, and that value is both sent in the
        // request and forwarded to the detail screen.
        cardNumber = getIntent().getStringExtra("cardNumber");
        getViews();
        getPointList();
    }

    private void getViews() {
        header = (Header) findViewById(R.id.wfjbh_points_qurey_header);
        pointsRichText = (RichTextView) findViewById(R.id.wfjbh_points_qurey_rich_textview);
        pointsLin = (LinearLayout) findViewById(R.id.wfjbh_points_qurey_lin);

        header.setHeaderText("积分查询");

        header.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WfjbhPointsQureyActivity.this.finish();
            }
        });
    }

    private void getPointList() {
        arrayList = new ArrayList<JSONObject>();
        adapter = new WfjbhPointsQureyAdapter(this, arrayList);
        PullToRefresh pullToRefresh = new PullToRefresh(this);

        Map<String, String> map = new HashMap<String, String>();
        // Only the card is sent here; market and date filters are applied on the detail screen.
        map.put("card", cardNumber);

        View v = pullToRefresh.getView(Constant.QUERY_POINT_V2, map, arrayList,
                adapter, new PullToRefresh.IPullToRefreshListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        Intent intent = new Intent(
                                WfjbhPointsQureyActivity.this,
                                WfjbhPointsDetailActivity.class);
                        intent.putExtra("cardNumber", cardNumber);
                        // The row's "mkt" is forwarded with optString, so a row without it passes
                        // an empty string.
                        intent.putExtra("mkt",
                                arrayList.get(position).optString("mkt"));
                        startActivity(intent);
                    }

                    @Override
                    public void onDataLoaded(JSONObject loadJsonObject,
                                             ArrayList<JSONObject> mArrayList) {

                        Common.println(TAG + loadJsonObject);
                        // Replacing the field keeps taps indexing into the list the loader last
                        // reported.
                        arrayList = mArrayList;
                        // A response without "p" gives an empty string from optString, so the
                        // value segment is shown empty.
                        textStrs[1] = loadJsonObject.optString("p");
                        pointsRichText.setText(textStrs, textSizes, textColors);
                    }
                });

        pointsLin.addView(v);
    }
}
