/*
 * Builds a list screen that fills itself from a POST endpoint and reloads when the user pulls down
 * from the top. getView stores the url, fields, list, adapter and listener, builds a status line
 * above a ListView and starts the first load. A wrapper layout watches every touch to spot the
 * pull. loadData refills the shared list from the reply's d array, tells the adapter, and hands
 * the reply to the listener. Only one load runs at a time, so a pull during a load is ignored.
 */
package com.garravio.brinotra.widget.pull;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉刷新列表：POST 请求 url，用返回的 d 数组填充 list；在顶部下拉时重新加载
 */
public class PullToRefresh {

    public interface IPullToRefreshListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        void onDataLoaded(JSONObject data, ArrayList<JSONObject> dataList);
    }

    private Context mContext;
    private String url;
    private Map<String, String> params;
    private ArrayList<JSONObject> list;
    private BaseAdapter adapter;
    private IPullToRefreshListener listener;

    private ListView listView;
    private TextView statusText;
    private boolean isLoading = false;
    private float downY = -1;                       // 在顶部按下时的位置，-1 表示不在下拉
    private int pullDistance;                       // 下拉多远才刷新

    public PullToRefresh(Context context) {
        mContext = context;
        // 50dp in pixels; at density 2 the pull must exceed 100 pixels.
        pullDistance = (int) (context.getResources().getDisplayMetrics().density * 50);
    }

    public View getView(String url, Map<String, String> params, ArrayList<JSONObject> list,
                        BaseAdapter adapter, IPullToRefreshListener listener) {
        this.url = url;
        this.params = params;
        this.list = list;
        this.adapter = adapter;
        this.listener = listener;

        // 整个区域(含状态文字和列表)检查下拉
        LinearLayout lin = new LinearLayout(mContext) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // checkPull sees every event before the children do. Returning true even when no
                // child takes the touch keeps the later move and up events coming to this layout,
                // so the up that ends a pull is never missed.
                checkPull(ev);
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        lin.setOrientation(LinearLayout.VERTICAL);
        lin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        statusText = new TextView(mContext);
        statusText.setGravity(Gravity.CENTER);
        int pad = (int) (mContext.getResources().getDisplayMetrics().density * 8);
        statusText.setPadding(pad, pad, pad, pad);
        statusText.setTextColor(mContext.getResources().getColor(R.color.text_666666));
        statusText.setVisibility(View.GONE);
        lin.addView(statusText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(mContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are subtracted so the listener receives an index into list; taps on
                // headers or footers fall outside the range and are dropped. The id is passed
                // unchanged.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < PullToRefresh.this.list.size()) {
                    PullToRefresh.this.listener.onItemClick(parent, view, index, id);
                }
            }
        });
        lin.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The first load starts as soon as the view is built, so url and the other fields must be
        // set above first.
        loadData();
        return lin;
    }

    /** 在顶部(或列表为空)按下并下拉超过 pullDistance 后松开，重新加载 */
    private void checkPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press that is not at the top records -1, so its release can never trigger a
                // reload. For example, press at y 40 at the top and release at y 150 with density
                // 2: 110 > 100, so it reloads.
                downY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && ev.getY() - downY > pullDistance) {
                    loadData();
                }
                downY = -1;
                break;
            // A cancelled gesture never reloads.
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
    }

    private boolean isAtTop() {
        // An empty list counts as at the top, so a pull on an empty or failed list still retries.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // Compares against the top padding, so a list scrolled by only part of its first row is
        // not treated as at the top.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    private void loadData() {
        // Drops overlapping calls; the flag is cleared when either a reply or an error arrives,
        // including a reply that is not JSON.
        if (isLoading) {
            return;
        }
        isLoading = true;
        showStatus("加载中…");
        WebAPI.getInstance(mContext).requestPost(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isLoading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On any result other than 1, the old list stays as it was and the server's
                    // msg, or a default, is shown.
                    if (jsonObject.optInt("m") != 1) {
                        showStatus(jsonObject.optString("msg", "加载失败，下拉重试"));
                        return;
                    }
                    // 替换 list 本身的内容，适配器持有的是同一个 list
                    list.clear();
                    JSONArray array = jsonObject.optJSONArray("d");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            // Non-object entries in d are skipped; a missing d leaves the list
                            // empty.
                            if (jo != null) {
                                list.add(jo);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    statusText.setVisibility(View.GONE);
                    // The listener must be non-null; it gets the whole reply and the refilled
                    // list.
                    listener.onDataLoaded(jsonObject, list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showStatus("加载失败，下拉重试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                showStatus("加载失败，下拉重试");
            }
        });
    }

    private void showStatus(String text) {
        statusText.setText(text);
        statusText.setVisibility(View.VISIBLE);
    }
}
