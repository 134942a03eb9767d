/*
 * Adapts a list of JSON objects into rows, one per store, each showing the store name from n and
 * the points from p; the list is the caller's own and is read at display time.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 每个门店一行: 门店名称和积分
 */
public class WfjbhPointsQureyAdapter extends BaseAdapter {

    private ArrayList<JSONObject> arrayList;
    private LayoutInflater inflater;

    public WfjbhPointsQureyAdapter(Context context, ArrayList<JSONObject> arrayList) {
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; both texts are set every time, so none carry over.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.wfjbh_points_qurey_item, parent, false);
        JSONObject jo = arrayList.get(position);
        ((TextView) convertView.findViewById(R.id.wfjbh_points_qurey_item_name)).setText(jo.optString("n"));
        ((TextView) convertView.findViewById(R.id.wfjbh_points_qurey_item_points)).setText(jo.optString("p") + "积分");
        return convertView;
    }
}
