/*
 * A titleless dialog with a message and two buttons; the views are public so callers set the texts
 * and click handlers themselves.
 */
package com.weldelin.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.weldelin.android.R;

/**
 * 提示弹窗：内容、左边取消、右边确定，按钮的点击由调用方设置
 */
public class PromptDialog extends Dialog {
    public TextView mContentText;
    public TextView mLeftButton;
    public TextView mRightButton;

    public PromptDialog(Context context) {
        super(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_prompt);
        mContentText = findViewById(R.id.prompt_content);
        mLeftButton = findViewById(R.id.prompt_left_button);
        mRightButton = findViewById(R.id.prompt_right_button);
    }
}
