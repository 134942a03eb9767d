/*
 * Builds the card-binding form and reads it back. getViewByBindCard must run first, since it
 * inflates the layout, keeps the card number and phone fields, and pre-fills the phone. getValues
 * then checks both fields and returns them as one JSON string.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garravio.brinotra.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定会员卡的表单: 卡号, 手机号
 */
public class VipCardSetting {

    private Activity mActivity;
    private EditText cnEdit;
    private EditText phoneEdit;

    public VipCardSetting(Activity activity) {
        mActivity = activity;
    }

    public View getViewByBindCard(String phone) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.vip_card_setting, null);
        cnEdit = (EditText) view.findViewById(R.id.vip_card_setting_cn);
        phoneEdit = (EditText) view.findViewById(R.id.vip_card_setting_phone);
        phoneEdit.setText(phone);
        return view;
    }

    /**
     * 填写的内容(JSON), 有空项时提示并返回""
     */
    public String getValues() {
        // Both values are trimmed, so input made only of spaces counts as empty, and the toast
        // names the missing item by the field's hint. With card number 123 the result is
        // {"cn":"123","mb":<phone>}.
        String cn = cnEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(cn)) {
            Toast.makeText(mActivity, "请输入" + cnEdit.getHint(), Toast.LENGTH_SHORT).show();
            return "";
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mActivity, "请输入" + phoneEdit.getHint(), Toast.LENGTH_SHORT).show();
            return "";
        }
        try {
            return new JSONObject().put("cn", cn).put("mb", phone).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
