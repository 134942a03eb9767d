/*
 * Hosts the membership-card binding form: once the activity exists it fetches the user's profile,
 * stores the name, phone and gender in UserData, and adds a VipCardSetting form prefilled with the
 * phone. Tapping the bind button posts the form values. On success it reads the local mall
 * setting, may open the card-info editor, and returns sr, wr, wu and au to the host activity with
 * result code CARD_BIND before finishing it. The setting and dialog fields are shared between the
 * click handler and the network callbacks.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipBindFragmentV4 extends Fragment implements View.OnClickListener {

	private VipCardSetting setting;
	private LinearLayout settingLin;
	private TextView register;
	private View view;
	
	/**
	 * Result code read by MallVipCardMainActivity.onActivityResult to reload the card after a
	 * bind.
	 */
	public final static int CARD_BIND = 600;
	private LoadingView mLoadingView;
	private Activity mActivity;
	int m = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mall_vip_bind_v4, container, false);
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up before getUserInfo runs, because its callbacks use mLoadingView and
		// settingLin.
		super.onActivityCreated(savedInstanceState);
		setupViews();
		setOnClickListener();
		getUserInfo();
	}
	
	private void setupViews() {
		settingLin = (LinearLayout) view.findViewById(R.id.setting_lin);

		register = (TextView) view.findViewById(R.id.bind);

		mLoadingView=(LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getUserInfo();
			}
		});
	}

	private void setOnClickListener() {
		register.setOnClickListener(this);
	}

	
	/**
	 * 获取用户Info信息
	 */
	private void getUserInfo() {
		mLoadingView.setShowLoading(true);
		// Posts an empty parameter map; the loading view is set to GONE as soon as any response
		// arrives.
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(
				Constant.USER_INFO_CACHE, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						mLoadingView.setVisibility(View.GONE);
						try {
							JSONObject jObj = new JSONObject(response);
							// Only "m" equal to 1 counts as success; other values show the server
							// message in the loading view, and tapping it retries.
							if (jObj.getInt("m") == 1) {
								UserData.setUserName(mActivity, jObj.optString("n"));
								UserData.setUserPhone(mActivity, jObj.optString("mb"));
								UserData.setUserSex(mActivity, jObj.optString("g"));
								getSettingView();
							} else {

								mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jObj));// 显示确认信息
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed body, like the network error below, only stops the
							// loading indicator.
							mLoadingView.setShowLoading(false);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						mLoadingView.setShowLoading(false);
					}
				});
	}
	
	private void getSettingView() {
		setting = new VipCardSetting(mActivity);
		Common.println("UserData.getUserPhone(mActivity):"+UserData.getUserPhone(mActivity));
		// The form is built around the stored phone, which the success branch has just written.
		settingLin.addView(setting.getViewByBindCard(UserData.getUserPhone(mActivity)));
	}

	private LoadingDialog dialog;

	/**
	 * Does nothing when the form returns no values, or before user info has loaded, since setting
	 * exists only after that.
	 */
	private void bind() {
		Map<String, String> map = new HashMap<String, String>();
		String value = setting == null ? null : setting.getValues();
		if (!TextUtils.isEmpty(value)) {
			map.put("mcSetting", value);

			// Behavior is logged with the class name, stripped of its "class " prefix.
			Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardBindCardAdd, getClass().toString().replace("class ", ""));
			
			dialog = new LoadingDialog();
			// Cancelling the dialog closes it and drops any in-flight bind request by its tag.
			dialog.progressDialogShowIsCancelable(mActivity, "正在绑定...",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.progressDialogClose();
							WebAPI.getInstance(mActivity).cancelAllByTag(
									Constant.BIND_VIP_CARD_V3);
						}
					});
			WebAPI.getInstance(mActivity).requestPost(Constant.BIND_VIP_CARD_V3, map,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dialog.progressDialogClose();
							Common.println(response);
							try {
								final JSONObject jObj = new JSONObject(response);
								// CheckCallback supplies the result code; only m equal to 1 is
								// acted on here.
								CheckCallback.checkHttpResult(mActivity, jObj,
										new CheckCallback.IHttpResultListener() {
											@Override
											public void onHttpResultListener(
													int m) {
												if (m == 1) {

													MallSettingDB mMallSettingDB = new MallSettingDB(
															mActivity);
													JSONObject jo = mMallSettingDB
															.getMallSetting();
													// Success still depends on the cached mall setting:
													// if none is stored, only a toast is shown and the
													// activity stays open.
													if (jo == null) {
														Toast.makeText(
																mActivity,
																"会员卡配置信息为空",
																Toast.LENGTH_LONG)
																.show();
													} else {
														
														int iuc = jo.optInt("iuc");
														// With iuc equal to 1, the card-info editor also
														// opens before the host activity is finished below.
														if (iuc == 1) {
															Intent intent = new Intent(
																	mActivity,
																	ModifyVipCardInfoActivityV3.class);
															mActivity.startActivity(intent);
														}
														Toast.makeText(
																mActivity,
																"恭喜您，绑定会员卡成功！",
																Toast.LENGTH_SHORT)
																.show();
														String sr = jObj.optString("sr");
														String wr = jObj.optString("wr");
														String wu = jObj.optString("wu");
														String au = jObj.optString("au");
														
														Intent intent=new Intent();
														intent.putExtra("sr", sr);
														intent.putExtra("wr", wr);
														intent.putExtra("wu", wu);
														intent.putExtra("au", au);
														// setResult is called before finish so that the
														// returned fields reach the activity that started
														// this one.
														mActivity.setResult(CARD_BIND,intent);
														
														// 关闭activity
														mActivity.finish();
													}
												}
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.progressDialogClose();
								// An unparsable bind response closes the dialog and shows a
								// retry-later toast, while a network error only closes the dialog.
								Toast.makeText(mActivity, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.progressDialogClose();
						}
					});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind:
			bind();
			break;
		default:
			break;
		}

	}
}
