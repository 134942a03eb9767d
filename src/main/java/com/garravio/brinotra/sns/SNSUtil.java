/*
 * Lets the user pick one of ten share targets, hands the text to Android's share or SMS screens,
 * then reports the share. The call order is init, then shareDialog, which stores the share
 * parameters and shows the list. A choice runs share, which remembers the platform and starts the
 * screen for a result. The host activity must pass its onActivityResult to activityResult, which
 * reports type, id, name, platform and action through Common.uploadBehavior.
 */
package com.garravio.brinotra.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garravio.brinotra.base.SNSFragmentActivityV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享: 选择平台后交给系统的分享/发送界面(各平台的SDK不在本应用中)
 */
public class SNSUtil {

    public static final int REQUEST_SHARE = 0x5353;

    /**
     * The order matches the tags array in shareDialog, and share reads NAMES[tag - 1], so the
     * platform tags are expected to run from 1 in this same order.
     */
    private static final String[] NAMES = { "新浪微博", "腾讯微博", "微信", "微信朋友圈", "QQ空间", "QQ", "人人", "豆瓣", "邮件", "短信" };

    private Activity mActivity;
    private int shareType;
    private String id;
    private String name;
    private UserActions.UserActionEnum action;
    private int platform;

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void setParameters(int shareType, String id, String name, UserActions.UserActionEnum action) {
        this.shareType = shareType;
        this.id = id;
        this.name = name;
        this.action = action;
    }

    /**
     * 列出十个平台, 选中后分享
     */
    public void shareDialog(final String shareStr, final String weixinStr, final String weixinUrl, final String QQUrl,
            DialogInterface.OnDismissListener dismissListener, int shareType, String id, String name,
            UserActions.UserActionEnum action) {
        setParameters(shareType, id, name, action);
        final int[] tags = { SNSFragmentActivityV2.SINA, SNSFragmentActivityV2.TENCENT, SNSFragmentActivityV2.WEIXIN,
                SNSFragmentActivityV2.WEIXIN_CIRCLE, SNSFragmentActivityV2.QZONE, SNSFragmentActivityV2.QQ,
                SNSFragmentActivityV2.RENREN, SNSFragmentActivityV2.DOUBAN, SNSFragmentActivityV2.EMAIL,
                SNSFragmentActivityV2.SMS };
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("分享到")
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(tags[which], shareStr, weixinStr, weixinUrl, QQUrl);
                    }
                }).create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * 把平台对应的文字交给系统分享界面
     */
    public void share(int tag, String shareStr, String weixinStr, String weixinUrl, String QQUrl) {
        platform = tag;
        Intent intent;
        // SMS opens the messaging app directly with the text as sms_body, not through a chooser.
        if (tag == SNSFragmentActivityV2.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", shareStr);
        } else {
            String text = shareStr;
            // WEIXIN and WEIXIN_CIRCLE get weixinStr followed by weixinUrl, QZONE and QQ get
            // shareStr followed by QQUrl, and every other target sends shareStr alone.
            if (tag == SNSFragmentActivityV2.WEIXIN || tag == SNSFragmentActivityV2.WEIXIN_CIRCLE)
                text = weixinStr + weixinUrl;
            else if (tag == SNSFragmentActivityV2.QZONE || tag == SNSFragmentActivityV2.QQ)
                text = shareStr + QQUrl;
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            intent = Intent.createChooser(send, NAMES[tag - 1]);
        }
        mActivity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * 分享界面返回后统计这次分享
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so the share is reported whatever resultCode says,
        // including a cancel.
        if (requestCode != REQUEST_SHARE)
            return;
        Map<String, String> map = new HashMap<String, String>();
        map.put("st", String.valueOf(shareType));
        map.put("sid", id);
        map.put("sn", name);
        map.put("sp", String.valueOf(platform));
        // String.valueOf turns a null action into "null"; otherwise the enum name is sent.
        map.put("sa", String.valueOf(action));
        Common.uploadBehavior(mActivity, "Share", mActivity.getLocalClassName(), mActivity.getLocalClassName(), map);
    }
}
