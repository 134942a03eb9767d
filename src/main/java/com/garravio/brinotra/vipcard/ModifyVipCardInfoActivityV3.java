/*
 * Lets the user edit the cardholder's name, sex and phone. onCreate fills the form from stored
 * user data and wires the header's back and save buttons. save sends the form and, once the server
 * accepts it, writes the same values back to local user data and closes. Local data changes only
 * after acceptance, so a failed save leaves the stored values as they were.
 */
package com.garravio.brinotra.vipcard;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 持卡人信息: 姓名, 性别, 手机号
 */
public class ModifyVipCardInfoActivityV3 extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private RadioGroup sexGroup;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_vip_card_info);
        Header header = (Header) findViewById(R.id.modify_vip_card_info_header);
        header.setHeaderText("持卡人信息");
        header.setRightText("保存");
        header.setRightTextColor(Color.RED);
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
        nameEdit = (EditText) findViewById(R.id.modify_vip_card_info_name);
        sexGroup = (RadioGroup) findViewById(R.id.modify_vip_card_info_sex);
        phoneEdit = (EditText) findViewById(R.id.modify_vip_card_info_phone);

        nameEdit.setText(UserData.getUserName(this));
        phoneEdit.setText(UserData.getUserPhone(this));
        // Only an exact 女 selects female; any other stored value, including empty, selects male,
        // so one button is always checked.
        if ("女".equals(UserData.getUserSex(this)))
            sexGroup.check(R.id.modify_vip_card_info_female);
        else
            sexGroup.check(R.id.modify_vip_card_info_male);
    }

    private void save() {
        final String name = nameEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        // The checked button's label is the value sent and stored; this relies on a button being
        // checked, which onCreate ensures.
        final String sex = ((RadioButton) findViewById(sexGroup.getCheckedRadioButtonId())).getText().toString();
        // Only the name is required; an empty phone is sent as an empty string.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // Server field keys: n is the name, g the sex, mb the phone.
        map.put("n", name);
        map.put("g", sex);
        map.put("mb", phone);
        WebAPI.getInstance(this).requestPost(Constant.UPDATE_USER_INFO, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    CheckCallback.checkHttpResult(ModifyVipCardInfoActivityV3.this, new JSONObject(response),
                            new CheckCallback.IHttpResultListener() {
                                @Override
                                public void onHttpResultListener(int m) {
                                    // Any result other than 1 keeps the screen open with the edits
                                    // in place.
                                    if (m == 1) {
                                        UserData.setUserName(ModifyVipCardInfoActivityV3.this, name);
                                        UserData.setUserSex(ModifyVipCardInfoActivityV3.this, sex);
                                        UserData.setUserPhone(ModifyVipCardInfoActivityV3.this, phone);
                                        Toast.makeText(ModifyVipCardInfoActivityV3.this, "保存成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            });
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged, and nothing is saved locally.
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

    @Override
    public void onClick(View v) {
        // The header's back view has id new_back; the only other listener set is on the right
        // text, so every other click means save.
        if (v.getId() == R.id.new_back)
            finish();
        else
            save();
    }
}
