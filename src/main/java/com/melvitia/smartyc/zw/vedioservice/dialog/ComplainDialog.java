/*
 * Shows a full-width dialog pinned to the bottom of the screen that collects complaint text and
 * sends it into the hosting activity's chat room as a custom message. The constructor casts the
 * context to VideoAndIMActivity, so the dialog must be created from that activity. onCreate
 * inflates the layout, wires the views through initView, then sizes the window. Confirming with
 * empty text only shows a toast. Otherwise the text is wrapped as JSON with the code 103 and sent,
 * and the dialog closes.
 */
package com.melvitia.smartyc.zw.vedioservice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.melvitia.smartyc.zw.R;
import com.melvitia.smartyc.zw.vedioservice.VideoAndIMActivity;
import com.melvitia.smartyc.zw.vedioservice.attachment.DefaultCustomAttachment;
import com.melvitia.smartyc.zw.vedioservice.data.JsonStrComplain;

public class ComplainDialog extends Dialog {
    TextView tv_complain_sure;
    ImageView iv_close;
    EditText et_input_complain;
    VideoAndIMActivity activity;
    int gravity;

    public ComplainDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
        // The cast is unchecked, so any other context type throws ClassCastException here.
        activity = (VideoAndIMActivity) context;
        gravity = Gravity.BOTTOM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complain_dialog);
        initView();
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The constructor always sets gravity to BOTTOM, so this check only matters if the field
        // is changed before onCreate runs.
        if (gravity != 0) {
            win.setGravity(gravity);
        }
        // Full width with content height makes the dialog span the screen edge to edge at its
        // gravity.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;//调整大小
        win.setAttributes(lp);
    }

    private void initView() {
        tv_complain_sure = findViewById(R.id.tv_complain_sure);
        iv_close = findViewById(R.id.iv_close);
        et_input_complain = findViewById(R.id.et_input_complain);
        tv_complain_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String textStr = et_input_complain.getText().toString();
                // isEmpty rejects only zero-length text, so input made only of whitespace passes
                // and is sent.
                if(TextUtils.isEmpty(textStr)){
                    Toast.makeText(activity,"请输入投诉内容",Toast.LENGTH_LONG).show();
                    return;
                }
                // The code 103 goes both inside the JSON payload and to sendMessage, so the two
                // must change together.
                String complainData =  JSON.toJSONString(new JsonStrComplain(103,textStr));
                DefaultCustomAttachment attachment = new DefaultCustomAttachment(complainData);
                ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(activity.getRoomId(), attachment);
                activity.sendMessage(message,103);
                dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        et_input_complain.setFocusable(true);
        et_input_complain.setFocusableInTouchMode(true);
        et_input_complain.requestFocus();
        Window window = getWindow();
        // Together with the focus request above, this keeps the soft keyboard shown when the
        // dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
