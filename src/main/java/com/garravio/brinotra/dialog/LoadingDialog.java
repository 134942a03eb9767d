/*
 * Shows and closes one cancelable progress dialog. When the user cancels it, the listener's
 * onClick runs with a null view, so listeners must not use their view argument.
 */
package com.garravio.brinotra.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 加载中对话框
 */
public class LoadingDialog {

    private ProgressDialog mDialog;

    /**
     * 可取消的加载框, 取消时执行listener
     */
    public void progressDialogShowIsCancelable(Context context, String message, final View.OnClickListener listener) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClick(null);
            }
        });
        mDialog.show();
    }

    public void progressDialogClose() {
        // Does nothing if no dialog was shown yet or it is already gone.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }
}
