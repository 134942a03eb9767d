/*
 * Shows the user's membership card for one mall, or a bind button when there is none. The host
 * passes the mall id and a card object from the card list. onActivityCreated wires the header and
 * views; then, only when that card object is present, getMyVipCard posts the mall id and picks
 * what to show from the reply. showCard remembers the card number, so a tap on points opens the
 * points screen with it, and a tap on bind starts the binding screen.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.vipcard.wfj.WfjbhPointsQureyActivity;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡: 有卡时显示卡和积分查询, 没有卡时显示绑定
 */
public class MallVipCardFragmentV2 extends Fragment implements View.OnClickListener {

    private boolean isShowBack;
    private int mid;
    private JSONObject json;                 // 卡包传来的卡(wfjs为1时有cn, imgUrl)

    private Activity mActivity;
    private View view;
    private View cardLin;
    private NetworkImageView cardImg;
    private TextView cardNumber;
    private View bindBtn;
    /**
     * Card number set by showCard; it stays null until then, so a points tap before the reply
     * passes no number.
     */
    private String cn;

    /**
     * The system's rebuild after a rotation or a restore; the host adds a new fragment in its place
     * at once, so this one loads nothing.
     */
    public MallVipCardFragmentV2() {
    }

    public MallVipCardFragmentV2(boolean isShowBack, int mid, JSONObject json) {
        this.isShowBack = isShowBack;
        this.mid = mid;
        this.json = json;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mall_vip_card_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        Header header = (Header) view.findViewById(R.id.vip_card_header);
        header.setHeaderText("会员卡");
        header.setRightVisibility(View.INVISIBLE);
        // The header routes the back click to the view with id new_back, which onClick matches to
        // close the activity.
        if (isShowBack)
            header.setLeftClickListener(this);
        else
            header.setLeftVisibility(View.INVISIBLE);
        cardLin = view.findViewById(R.id.vip_card_lin);
        cardImg = (NetworkImageView) view.findViewById(R.id.vip_card_img);
        cardNumber = (TextView) view.findViewById(R.id.vip_card_number);
        bindBtn = view.findViewById(R.id.vip_card_bind);
        view.findViewById(R.id.vip_card_points).setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        // A fragment built with the no-argument constructor has no card object and so never loads.
        if (json != null)
            getMyVipCard();
    }

    /**
     * 获取用户在商场mid的会员卡, 同时保存商场的会员卡配置
     */
    public void getMyVipCard() {
        // json must be non-null here, since the reply handler reads its wfjs flag;
        // onActivityCreated only calls this when it is.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mid", String.valueOf(mid));
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_MY_VIP_CARD, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject jo = new JSONObject(response);
                    CheckCallback.checkHttpResult(mActivity, jo, new CheckCallback.IHttpResultListener() {
                        @Override
                        public void onHttpResultListener(int m) {
                            // Only a result of 1 from CheckCallback goes on; any other value
                            // leaves the card area as the layout first shows it.
                            if (m != 1)
                                return;
                            JSONObject setting = jo.optJSONObject("set");
                            // Mall settings from "set" are saved under the mall id, even though
                            // the card choice below does not read them.
                            if (setting != null)
                                new MallSettingDB(mActivity).saveMallSetting(String.valueOf(mid), setting);
                            // Card choice, in order: when the passed card has wfjs 1, its own cn
                            // and imgUrl win; otherwise the server's d object gives cn and bgi;
                            // otherwise there is no card and the bind button shows. For example,
                            // wfjs 0 with a d in the reply shows the server's card.
                            if (json.optInt("wfjs") == 1)
                                showCard(json.optString("cn"), json.optString("imgUrl"));
                            else if (jo.optJSONObject("d") != null)
                                showCard(jo.optJSONObject("d").optString("cn"), jo.optJSONObject("d").optString("bgi"));
                            else
                                showBind();
                        }
                    });
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged, and the screen stays unchanged.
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

    private void showCard(String number, String imgUrl) {
        cn = number;
        cardLin.setVisibility(View.VISIBLE);
        bindBtn.setVisibility(View.GONE);
        cardNumber.setText(number);
        DownImage downImage = DownImage.getInstance(mActivity);
        // Requests the card image at 480 by 180 through the shared loader.
        downImage.batchDownloadImg(downImage.getImageLoader(), cardImg, imgUrl, 480, 180);
    }

    private void showBind() {
        cardLin.setVisibility(View.GONE);
        bindBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            mActivity.finish();
        } else if (v.getId() == R.id.vip_card_points) {
            Intent intent = new Intent(mActivity, WfjbhPointsQureyActivity.class);
            intent.putExtra("cardNumber", cn);
            startActivity(intent);
        } else if (v.getId() == R.id.vip_card_bind) {
            // Started from the host activity with request code 1, so the result reaches the
            // activity's onActivityResult, not this fragment.
            mActivity.startActivityForResult(new Intent(mActivity, MallVipBindActivityV4.class), 1);
        }
    }
}
