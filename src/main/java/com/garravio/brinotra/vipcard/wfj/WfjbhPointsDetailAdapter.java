/*
 * Turns a list of JSON point records into rows showing the name "pn", the fields "d" and "n"
 * joined by a space, and the signed point change "p" in a styled RichTextView. Rows are recycled
 * through a ViewHolder kept as the view tag. The point text and its colour come from arrays held
 * by the adapter, and index 0 of each is rewritten for the row being bound just before setText.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.RichTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class WfjbhPointsDetailAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<JSONObject> arrayList;
    private LayoutInflater inflater;

    /**
     * Index 0 holds the points value and its colour and is overwritten for every bound row, while
     * index 1 is the fixed unit text; because all rows share these arrays, index 0 must be set
     * before every setText call.
     */
    private String[] textStrs = { "00", "积分"};
    private int[] textSizes = { R.dimen.size_14, R.dimen.size_12 };
    private int[] textColors = { R.color.red_text, R.color.text_666666};

    public WfjbhPointsDetailAdapter(Context context,
                                    ArrayList<JSONObject> arrayList) {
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
        // Row ids are just positions, so an id changes whenever rows are added or removed ahead of
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view without a tag is inflated afresh, so a holder is always available before
        // binding.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.wfjbh_points_detail_item,
                    null);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.wfjbh_points_detail_item_name_text);
            viewHolder.exchangeImg = (TextView) convertView
                    .findViewById(R.id.wfjbh_points_detail_item_exchange_img);
            viewHolder.whenAndWhereText = (TextView) convertView
                    .findViewById(R.id.wfjbh_points_detail_item_when_and_where_text);
            viewHolder.pointRichText = (RichTextView) convertView
                    .findViewById(R.id.wfjbh_points_detail_item_point_rich_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject arrayJSONObject = arrayList.get(position);
        viewHolder.nameText.setText(arrayJSONObject.optString("pn"));
        String when = arrayJSONObject.optString("d")
                + " "
                + arrayJSONObject.optString("n");
        viewHolder.whenAndWhereText.setText(when);

        String what = arrayJSONObject.optString("p");
        // optString returns an empty string for a missing key, so a record without "p" hides the
        // points text.
        if (what == null || TextUtils.isEmpty(what)) {
            viewHolder.pointRichText.setVisibility(View.GONE);

        } else {
            // Visibility is set again because a recycled row may have been hidden for an earlier
            // record.
            viewHolder.pointRichText.setVisibility(View.VISIBLE);
            // "p" must parse as a whole number: "12" is shown as "+12" in green, "0" stays "0" in
            // red, and a value such as "1.5" makes parseInt throw NumberFormatException.
            if (Integer.parseInt(what) > 0) {
                what = "+" + arrayJSONObject.optString("p");
                textColors[0] = R.color.green_text;
            } else {
                // Zero and negative values take this branch and show as given, e.g. "-5".
                what = arrayJSONObject.optString("p");
                textColors[0] = R.color.red_text;
            }
            textStrs[0] = what;
            viewHolder.pointRichText.setText(textStrs, textSizes, textColors);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView exchangeImg;
        TextView nameText;
        TextView whenAndWhereText;
        RichTextView pointRichText;
    }

}
