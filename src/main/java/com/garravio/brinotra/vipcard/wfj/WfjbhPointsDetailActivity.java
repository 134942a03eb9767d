/*
 * Lists point transactions for one card and one market, filtered by a date the user can pick. The
 * card number and "mkt" come from the launching intent, and getData sends them with begin and end
 * dates "bd" and "ed" to Constant.QUERY_POINT_V2 through a PullToRefresh view appended to the
 * container. The query button opens a date picker whose callback stores the chosen day in the
 * shared fields, rewrites the date label, clears the container and calls getData again. Each pick
 * therefore replaces the previous query instead of adding to it.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WfjbhPointsDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "======== WfjbhPointsDetailActivity(积分明细) ======== ";

    private Header header;
    private TextView noticeText;
    private TextView qureyDateText;
    private TextView qureyBtn;
    private LinearLayout lin;

    private WfjbhPointsDetailAdapter adapter;
    private ArrayList<JSONObject> arrayList;

    private String cardNumber = "";
    private String mkt = "";
    private DatePickerUtil datePickUtil;
    /**
     * Picker state is seeded from the device clock in getView and overwritten by each pick, so
     * reopening the dialog starts at the last chosen day; cMonth is kept 1-based.
     */
    private int cYear = 2015;
    private int cMonth = 3;
    private int cDay = 7;

    /**
     * Empty strings mean no date has been picked; getData then fills both with the current month,
     * and afterwards they keep whatever was last sent.
     */
    private String bd = "";
    private String ed = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wfjbh_points_detail);
        // getStringExtra returns null when the launching intent lacks the extra, and that value
        // goes into the request map unchanged.
        cardNumber = getIntent().getStringExtra("cardNumber");
        mkt = getIntent().getStringExtra("mkt");
        getView();
        setOnClickListener();
        getData();
    }

    private void getView() {
        header = (Header) findViewById(R.id.wfjbh_points_detail_header);
        noticeText = (TextView) findViewById(R.id.wfjbh_points_detail_notice_text);
        qureyDateText = (TextView) findViewById(R.id.wfjbh_points_detail_qurey_date_text);
        qureyBtn = (TextView) findViewById(R.id.wfjbh_points_detail_qurey_btn);
        lin = (LinearLayout) findViewById(R.id.wfjbh_points_detail_lin);

        header.setHeaderText("积分明细");

        String today = Common.getToday();
        qureyDateText.setText(Common.formatDate(today, "yyyy年MM月dd日"));
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        cYear = t.year;
        // Time.month counts from 0, so one is added to keep cMonth 1-based, matching the month
        // shown in the label and sent in the request.
        cMonth = t.month + 1;
        cDay = t.monthDay;
    }

    private void setOnClickListener() {
        header.setLeftClickListener(this);
        qureyBtn.setOnClickListener(this);
    }

    private void getData() {
        // Each call builds a fresh list, adapter and PullToRefresh view and appends it, so the
        // container has to be cleared before calling again; openDateDialog does that.
        arrayList = new ArrayList<JSONObject>();
        adapter = new WfjbhPointsDetailAdapter(this, arrayList);
        PullToRefresh pullToRefresh = new PullToRefresh(this);

        Map<String, String> map = new HashMap<String, String>();
        map.put("card", cardNumber);
        map.put("mkt", mkt);
        // no date picked yet: query the current month
        if (bd.equals("") && ed.equals("")) {
            String today = Common.getToday();
            bd = Common.formatDate(today, "yyyy-MM");
            ed = Common.formatDate(today, "yyyy-MM");
        }
        Common.println(TAG + "选择日期: " + bd);
        // Begin and end are always equal: both the year-month string by default, or both the same
        // zero-padded day after a pick, so one request covers a single month or a single day.
        map.put("bd", bd);
        map.put("ed", ed);

        View v = pullToRefresh.getView(Constant.QUERY_POINT_V2, map, arrayList,
                adapter, new PullToRefresh.IPullToRefreshListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {

                    }

                    @Override
                    public void onDataLoaded(JSONObject loadJsonObject,
                                             ArrayList<JSONObject> mArrayList) {
                        Common.println(TAG + loadJsonObject);
                        // Replacing the field keeps arrayList pointing at the list the loader last
                        // reported.
                        arrayList = mArrayList;
                    }
                });

        lin.addView(v);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.wfjbh_points_detail_qurey_btn) {
            openDateDialog();
        }
    }

    private void openDateDialog() {
        datePickUtil = new DatePickerUtil(WfjbhPointsDetailActivity.this);
        // Every tap on the query button creates a new DatePickerUtil, which opens at the stored
        // year, month and day, and gets its own listener.
        datePickUtil.showDialog(cYear, cMonth, cDay);
        datePickUtil
                .setOnDateChangedListener(new DatePickerUtil.OnDateChangedListener() {

                    @Override
                    public void onDateTimeChanged(int year, int month,
                                                  int monthDay) {
                        cYear = year;
                        cMonth = month;
                        cDay = monthDay;

                        // "yyyy-MM-dd", the day form of the "yyyy-MM" default.
                        bd = String.format(Locale.US, "%04d-%02d-%02d", cYear, cMonth, cDay);
                        ed = bd;
                        // The label uses unpadded numbers with Chinese year, month and day
                        // markers, unlike the zero-padded value sent as bd.
                        String selected = cYear + "年" + cMonth + "月" + cDay + "日";
                        qureyDateText.setText(selected);

                        // The old list view is removed first because getData appends a new one;
                        // without this, lists would stack in the container.
                        lin.removeAllViews();
                        getData();
                    }
                });
    }
}
