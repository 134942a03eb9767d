/*
 * Shows the membership-card screen by placing a MallVipCardFragmentV2, built from the mid and wfjs
 * extras, in the container. It reloads that fragment's card when a bind or edit screen returns.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.base.SNSFragmentActivityV2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡主界面
 */
public class MallVipCardMainActivity extends SNSFragmentActivityV2  {

	private FragmentTransaction ft;
	private MallVipCardFragmentV2 mVipCardFra;
	private int mid =-1;
	private int wfjs = -1;
	private String cn;
	private String imgUrl;
	
	@Override
	public void getResult(Message msg) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_card_main);
		
		mid = getIntent().getIntExtra("mid", -1);
		wfjs = getIntent().getIntExtra("wfjs", -1);
		// cn and imgUrl are read and forwarded only when wfjs is 1; otherwise the JSON holds wfjs
		// alone.
		if (wfjs == 1) {
			cn = getIntent().getStringExtra("cn");
			imgUrl = getIntent().getStringExtra("imgUrl");
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("wfjs", wfjs);
			if (wfjs == 1) {
				json.put("cn", cn);
				json.put("imgUrl", imgUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		mVipCardFra = new MallVipCardFragmentV2(true, mid, json);
		ft.replace(R.id.fragment_container, mVipCardFra, "vip");
		// commitAllowingStateLoss lets the transaction go through even if state was already saved,
		// though the change may then be lost on restore.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode; 500 and CARD_BIND both reload the card.
		switch (resultCode) {
		case 500:
			mVipCardFra.getMyVipCard();
			break;
		case MallVipBindFragmentV4.CARD_BIND:
			mVipCardFra.getMyVipCard();
			break;
		case 6217:
			// Result 6217 closes this screen when no usable token is stored: null, empty, or the
			// text "null".
			String strToken = UserData.getUserToken(this);
			if(strToken == null ||"".equals(strToken) || "null".equals(strToken)){
				finish();
			} 
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
