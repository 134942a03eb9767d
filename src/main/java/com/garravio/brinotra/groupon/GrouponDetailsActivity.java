/*
 * Shows one group-buy item. onCreate sets up the header with a back action and finds the views.
 * getData then posts the gid extra to the detail endpoint. When CheckCallback reports m equal to
 * 1, show fills in the image, name, description, group price and struck-through market price. Any
 * other m only brings CheckCallback's toast, and network or JSON errors are only logged, so in
 * those cases the views stay empty.
 */
package com.garravio.brinotra.groupon;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购详情: 参数gid
 */
public class GrouponDetailsActivity extends BaseActivity {

    private NetworkImageView image;
    private TextView nameText;
    private TextView descText;
    private TextView priceText;
    private TextView marketPriceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupon_details);
        Header header = (Header) findViewById(R.id.groupon_details_header);
        header.setHeaderText("团购详情");
        header.setRightVisibility(View.INVISIBLE);
        header.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        image = (NetworkImageView) findViewById(R.id.groupon_details_img);
        nameText = (TextView) findViewById(R.id.groupon_details_name);
        descText = (TextView) findViewById(R.id.groupon_details_desc);
        priceText = (TextView) findViewById(R.id.groupon_details_price);
        marketPriceText = (TextView) findViewById(R.id.groupon_details_market_price);
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        // A missing gid extra is sent as "0".
        map.put("gid", String.valueOf(getIntent().getIntExtra("gid", 0)));
        WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_DETAIL, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Declared final so the listener below can pass the parsed object to show.
                    final JSONObject jo = new JSONObject(response);
                    CheckCallback.checkHttpResult(GrouponDetailsActivity.this, jo, new CheckCallback.IHttpResultListener() {
                        @Override
                        public void onHttpResultListener(int m) {
                            // CheckCallback calls back for every m, so this check is what keeps
                            // failed replies off the screen.
                            if (m == 1)
                                show(jo);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
            }
        });
    }

    private void show(JSONObject jo) {
        DownImage downImage = DownImage.getInstance(this);
        // The image loads through the shared DownImage loader, and a default picture stays while
        // it loads or if loading fails.
        downImage.batchDownloadImg(downImage.getImageLoader(), image, jo.optString("p"), 480, 200);
        nameText.setText(jo.optString("n"));
        descText.setText(jo.optString("desc"));
        // The prices are doubles, so a gp of 30 shows as ￥30.0 and 12.5 shows as ￥12.5.
        priceText.setText("￥" + jo.optDouble("gp"));
        marketPriceText.setText("￥" + jo.optDouble("op"));
        // The strike-through sets the market price apart from the group price shown next to it.
        marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
