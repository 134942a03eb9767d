/*
 * Adapts a list of card objects into rows showing the card image, card number and active state.
 * The adapter holds the caller's list itself, so changes to it show after notifyDataSetChanged.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的卡包: 卡图, 卡号, 状态(Y已激活/N未激活)
 */
public class WfjbhMyVipCardsListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<JSONObject> arrayList;
    private LayoutInflater inflater;

    public WfjbhMyVipCardsListAdapter(Context context, ArrayList<JSONObject> arrayList) {
        this.context = context;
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
        // Recycled rows are reused, but every field is set again each time, so no value from an
        // earlier card remains.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.wfjbh_my_vip_cards_list_item, parent, false);
        JSONObject jo = arrayList.get(position);
        DownImage downImage = DownImage.getInstance(context);
        // The image is requested at 96 by 60 from the card's bgi field.
        downImage.batchDownloadImg(downImage.getImageLoader(),
                (NetworkImageView) convertView.findViewById(R.id.wfjbh_my_vip_cards_list_item_img),
                jo.optString("bgi"), 96, 60);
        ((TextView) convertView.findViewById(R.id.wfjbh_my_vip_cards_list_item_number)).setText(jo.optString("cn"));
        TextView status = (TextView) convertView.findViewById(R.id.wfjbh_my_vip_cards_list_item_status);
        // Only s equal to Y counts as active; a missing or other value shows inactive in grey.
        boolean active = "Y".equals(jo.optString("s"));
        status.setText(active ? "已激活" : "未激活");
        status.setTextColor(context.getResources().getColor(active ? R.color.green_text : R.color.text_666666));
        return convertView;
    }
}
