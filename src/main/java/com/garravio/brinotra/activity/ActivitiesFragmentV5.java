/*
 * Shows a pull-to-refresh list of activities for one category. onCreateView turns the int
 * arguments type, cid and scid into string request parameters. PullToRefresh then builds the view
 * for the activity-list path. The same ArrayList goes to both PullToRefresh and ActivitiesAdapter,
 * so the adapter shows whatever rows end up in it.
 */
package com.garravio.brinotra.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动列表: 参数type, cid, scid
 */
public class ActivitiesFragmentV5 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Map<String, String> map = new HashMap<String, String>();
        // Bundle.getInt gives 0 for a missing key, so an absent type, cid or scid is sent as "0".
        map.put("type", String.valueOf(args.getInt("type")));
        map.put("cid", String.valueOf(args.getInt("cid")));
        map.put("scid", String.valueOf(args.getInt("scid")));
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        return new PullToRefresh(getActivity()).getView(Constant.GET_ACTIVITY_LIST, map, list,
                new ActivitiesAdapter(getActivity(), list), new PullToRefresh.IPullToRefreshListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }

                    @Override
                    public void onDataLoaded(JSONObject data, ArrayList<JSONObject> dataList) {
                    }
                });
    }

    /**
     * Adapter over the shared list of JSON rows. It keeps no copy, so its count always matches the
     * list's current size.
     */
    private static class ActivitiesAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<JSONObject> list;

        ActivitiesAdapter(Context context, ArrayList<JSONObject> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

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
            // A recycled row is reused as it is. Both of its texts are overwritten below, so
            // nothing from the previous item is left.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.activities_list_item, parent, false);
            // optString gives "" for a missing key, so a row without sd and ed shows only " 至 ".
            // With both set, it shows the start, then 至, then the end.
            JSONObject jo = list.get(position);
            ((TextView) convertView.findViewById(R.id.activities_item_name)).setText(jo.optString("n"));
            ((TextView) convertView.findViewById(R.id.activities_item_date))
                    .setText(jo.optString("sd") + " 至 " + jo.optString("ed"));
            return convertView;
        }
    }
}
