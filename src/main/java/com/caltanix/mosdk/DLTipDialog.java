/*
 * Shows a modal tip with a title, text and one button that opens a link through MOUtil.openURL.
 * Only the five-argument constructor sets the texts and link; the other two leave them null, so
 * onCreate then shows empty views.
 */
package com.caltanix.mosdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Description:公告和活动model1的TIPdialog
 */

public class DLTipDialog  extends Dialog {

    private Activity activity;
    private String title ;
    private String content;
    private String okBTN_title;
    private String ok_link;
    //---------------------------构造函数------------------------
    public DLTipDialog(@NonNull Activity context,String title,String content,String okBTN_title,String ok_link) {
        super(context, R.style.mosdk_style_update_tipDialog);
        this.activity = context;
        this.title=title;
        this.content=content;
        this.okBTN_title=okBTN_title;
        this.ok_link=ok_link;
    }

    public DLTipDialog(@NonNull Activity context) {
        super(context);
        this.activity=context;
    }

    public DLTipDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.activity=context;
    }

    //----------------------事件函数---------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mosdk_u_tip_form_layout);
        // With outside taps and back both ignored, the dialog can only be closed from code.
        setCanceledOnTouchOutside(false);

        TextView titleTV = (TextView)findViewById(R.id.id_mosdk_u_tip_title_textView);
        titleTV.setText(title);
        TextView contnetTV = (TextView)findViewById(R.id.id_mosdk_u_tip_content_textView);
        contnetTV.setText(content);
        Button okBTN = (Button)findViewById(R.id.id_mosdk_u_tip_ok_button);
        okBTN.setText(okBTN_title);
        okBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the link but leaves the dialog showing.
                MOUtil.openURL(activity,ok_link);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
    @Override
    public void onBackPressed() {
        // do not allow user to back
    }
}
