/*
 * Builds an activities screen from a server-supplied category list. Once the host activity exists,
 * getViews picks which header widget to show and wires its back button, then getData posts a
 * request whose "l" array becomes first-level tabs and whose "sl" array feeds a filter widget.
 * Clicking a tab stores its index in firstFilterIndex and reloads the filter with that tab's
 * "cid". Picking a filter entry then replaces the activity_fra container with a fresh
 * ActivitiesFragmentV5 carrying type, cid and scid arguments. onCreateView must run before
 * onActivityCreated, because getViews reads the inflated view.
 */
package com.garravio.brinotra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.header.PromotionFilterV2;
import com.garravio.brinotra.widget.header.TabHeader;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 *
 */
public class ActivitiesMainFragmentV5 extends Fragment implements View.OnClickListener {

    private Activity      mActivity;
    private FragmentActivity mFragmentActivity;

    /**
     * When false, both headers hide their left button and get no click listener; when true, both
     * route left clicks to onClick, which finishes the host activity.
     */
    private boolean         isShowBack                     = true;//是否显示返回键

    private View view;
    private TabHeader tabHeader;
    private Header header;
    private TabWidget tab;
    private PromotionFilterV2 filter;
    /**
     * Holds only the most recent transaction; each creatFragment call overwrites it.
     */
    private FragmentTransaction ft;

    private ActivitiesFragmentV5 activitiesFragmentV5;
    /**
     * Index of the last clicked first-level tab. The filter callback reads it at the time of the
     * filter click, so it always uses the tab selected most recently.
     */
    private int firstFilterIndex=0;

    public ActivitiesMainFragmentV5() {
    }

    /**
     * The host activity passed here is the one whose fragment manager creatFragment uses; with the
     * no-argument constructor, as when the system rebuilds the fragment, the host is taken in
     * onActivityCreated.
     */
    public ActivitiesMainFragmentV5(FragmentActivity activity) {
        super();
        this.mFragmentActivity=activity;
    }

    /**
     * Lets the caller hide the back button, for example when the fragment is embedded rather than
     * shown as its own screen.
     */
    public ActivitiesMainFragmentV5(boolean isShowBack,FragmentActivity activity) {
        super();
        this.isShowBack = isShowBack;
        this.mFragmentActivity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params come from the container; the returned
        // view is kept because getViews looks up every widget through it.
        view = inflater.inflate(R.layout.activities_main_v5, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        if (mFragmentActivity == null)
            mFragmentActivity = getActivity();
        // getViews must run before getData, since the response handler uses tabHeader and filter.
        getViews();
        getData();
    }

    private void getViews() {
        tabHeader = (TabHeader) view.findViewById(R.id.tab_header);
        header = (Header) view.findViewById(R.id.header);
        tab = (TabWidget) view.findViewById(R.id.tab);
        filter = (PromotionFilterV2) view.findViewById(R.id.filter);

        // A result of 27 shows the plain Header without its line; 77 and every other value take
        // identical branches that show the TabHeader instead. The TabWidget is hidden in all three
        // cases.
        if(Common.checkMall(mActivity) == 27){
            header.setVisibility(View.VISIBLE);
            tab.setVisibility(View.GONE);
            header.setLineGone();
            tabHeader.setVisibility(View.GONE);
        }else if(Common.checkMall(mActivity) == 77){
            header.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            tabHeader.setVisibility(View.VISIBLE);
        }else{
            header.setVisibility(View.GONE);
            tab.setVisibility(View.GONE);
            tabHeader.setVisibility(View.VISIBLE);
        }

        // Both headers are configured whichever one is visible, so switching visibility later
        // needs no extra wiring.
        if (!isShowBack) {
            tabHeader.setLeftVisibility(View.INVISIBLE);
            header.setLeftVisibility(View.INVISIBLE);
        } else {
            tabHeader.setLeftClickListener(this);
            header.setLeftClickListener(this);
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        // The request always sends the single parameter "t" with value "1".
        map.put("t", "1");

        // On success the body is parsed as a JSON object. On a network or server error only a
        // toast is shown and no tabs are built.
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_CATEGORY_TAB_LIST, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println("response == "+response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            JSONArray firstJsonArray=jsonObject.optJSONArray("l");
                            JSONArray secondJsonArray=jsonObject.optJSONArray("sl");

                            // Without a first-level list nothing is built and the content area
                            // stays empty.
                            if (firstJsonArray != null) {
                                initTabHeader(firstJsonArray,secondJsonArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mActivity, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Tab titles come from each first-level entry's "val". An empty array builds nothing, so no
     * tab can be clicked and no content fragment is ever created.
     */
    private void initTabHeader(final JSONArray firstJsonArray, final JSONArray secondJsonArray){
        if(firstJsonArray!=null && firstJsonArray.length()!=0) {
            String[] tabNameStr=new String[firstJsonArray.length()];
            for (int i = 0; i < firstJsonArray.length(); i++) {
                tabNameStr[i] = firstJsonArray.optJSONObject(i).optString("val");
            }
            // Each tab click re-initialises the filter with the clicked tab's "cid" and the whole
            // "sl" array, and swaps the content only through the filter's callback.
            tabHeader.initTab(tabNameStr,new TabWidget.IOnItemClickListener(){

                @Override
                public void itemCilck(int index) {
                    firstFilterIndex=index;
                    JSONObject jo=getTabItemData(firstFilterIndex,firstJsonArray);
                    Common.println("initTab:"+index+":jo:"+jo);
                    if(jo!=null) {
                        filter.initFilter(jo.optInt("cid"), secondJsonArray, new PromotionFilterV2.IOnItemClickListener(){
                            @Override
                            public void onItemClick(JSONObject jsonObject, boolean isSecondFilter) {
                                Common.println("initFilter:jsonObject:"+jsonObject+":isSecondFilter:"+isSecondFilter);
                                // A second-level pick uses that entry's "stype" and "scid" with
                                // cid 0. A first-level pick re-reads the current tab and uses its
                                // "type" and "cid" with scid 0; for example, a tab with type 2 and
                                // cid 15 yields arguments type=2, cid=15, scid=0.
                                if(isSecondFilter){
                                    if(jsonObject!=null){
                                        creatFragment(jsonObject.optInt("stype"), 0, jsonObject.optInt("scid"));
                                    }
                                }else{
                                    JSONObject jo=getTabItemData(firstFilterIndex,firstJsonArray);
                                    if(jo!=null){
                                        creatFragment(jo.optInt("type"), jo.optInt("cid"), 0);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Scans linearly and returns the element at index, or null when the index is outside the
     * array; for example, index 3 on a two-element array returns null and the callers then do
     * nothing.
     */
    private JSONObject getTabItemData(int index,JSONArray jsonArray){
        JSONObject jo;
        for(int i=0;i<jsonArray.length();i++){
            jo=jsonArray.optJSONObject(i);
            if(i==index){
                return jo;
            }
        }
        return null;
    }

    private void creatFragment(int type,int cid,int scid){
        // Uses the host activity's fragment manager rather than a child manager, so the
        // transaction is placed by the host activity.
        FragmentManager fm=mFragmentActivity.getSupportFragmentManager();
        ft=fm.beginTransaction();
        activitiesFragmentV5=new ActivitiesFragmentV5();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        bundle.putInt("cid", cid);
        bundle.putInt("scid",scid);
        activitiesFragmentV5.setArguments(bundle);
        // replace removes whatever fragment is in activity_fra, so each selection shows a new
        // ActivitiesFragmentV5 under the tag "activities".
        ft.replace(R.id.activity_fra, activitiesFragmentV5,"activities");
        // Commits even after the host has saved its state, which can happen because the commit
        // follows an asynchronous callback; such a change may be lost if the activity is later
        // restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Both back-button ids finish the host activity rather than popping a fragment.
        if (v.getId() == R.id.tab_header_back||v.getId()==R.id.new_back) {
            mActivity.finish();
        }
    }
}
