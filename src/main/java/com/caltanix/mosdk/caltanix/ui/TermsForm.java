/*
 * Shows the terms form: two check boxes gate the agree button, two link buttons open localized
 * terms pages in an MOWebForm, and agree or disagree hands the outcome to the Plugin singleton.
 * Each box stores its state in its own field and recomputes the agree button from both, so the
 * button is enabled only while both are checked. Agreeing saves the choice through Defaults before
 * the login goes on, and disagreeing cancels the login. The form also acts as the listener of the
 * web forms it opens.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.caltanix.Defaults;
import com.caltanix.mosdk.caltanix.Plugin;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;
import com.caltanix.mosdk.ui.MOWebForm;

import java.util.HashMap;

public class TermsForm extends MOForm implements MOConstants, MOWebForm.Listener {

    /**
     * Last state of each check box; both start false, which matches the disabled agree button set
     * at the end of the constructor.
     */
    private boolean mChecked1;
    private boolean mChecked2;
    private Button mAgree;

    public TermsForm(final MOActivity activity, HashMap<String, Object> args) {

        super(activity);

        Context context = getContext();
        setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_terms"));

        ImageButton back = findViewById(MOUtil.getIdentifier(context, "mosdk_id_back"));
        back.setVisibility(View.INVISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onBackPressed();
            }
        });

        ImageButton close = findViewById(MOUtil.getIdentifier(context, "mosdk_id_close"));
        close.setVisibility(View.INVISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onClose();
            }
        });

        Button more1 = findViewById(MOUtil.getIdentifier(context, "mosdk_id_more1"));
        more1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onLink1();
            }
        });

        Button more2 = findViewById(MOUtil.getIdentifier(context, "mosdk_id_more2"));
        more2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onLink2();
            }
        });

        Button disagree = findViewById(MOUtil.getIdentifier(context, "mosdk_id_disagree"));
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onDisagree();
            }
        });

        Button agree = findViewById(MOUtil.getIdentifier(context, "mosdk_id_agree"));
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                onAgree();
            }
        });

        mAgree = agree;

        CompoundButton check1 = findViewById(MOUtil.getIdentifier(context, "mosdk_id_check1"));
        check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {

                onChecked1(button, checked);
            }
        });

        CompoundButton check2 = findViewById(MOUtil.getIdentifier(context, "mosdk_id_check2"));
        check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {

                onChecked2(button, checked);
            }
        });

        // Must run after mAgree is assigned above, since agreed() reads that field; it starts the
        // agree button disabled, with the disagree drawable.
        agreed(false);
    }

    /**
     * Empty and without a call to super, so a back press, and a click on the hidden back button,
     * have no effect here.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onStop() {

        super.onStop();

        MOLog.info("LoginForm.onStop");
    }

    /**
     * Called by the MOWebForm opened from onLink1 or onLink2, which gets this form as
     * "arg.listener"; it shows that form's back button and hides its close button, so the user
     * leaves it through onBack.
     */
    @Override
    public void onCreate(MOWebForm wf) {

        wf.showBackButton(true);
        wf.showCloseButton(false);
    }

    @Override
    public void onClose(MOWebForm wf) {

    }

    @Override
    public void onDestroy(MOWebForm wf) {

    }

    @Override
    public void onMessage(MOWebForm wf, String message) {

    }

    @Override
    public void onBack(MOWebForm wf) {

        wf.getActivity().back();
    }

    private void onChecked1(CompoundButton button, boolean checked) {

        mChecked1 = checked;
        // Example: checking box 1 while box 2 is clear calls agreed(false); checking box 2
        // afterwards calls agreed(true), and clearing either box disables the button again.
        agreed(mChecked1 & mChecked2);
    }

    private void onChecked2(CompoundButton button, boolean checked) {

        mChecked2 = checked;
        agreed(mChecked1 & mChecked2);
    }

    private void agreed(boolean value) {

        Button agree = mAgree;
        // true picks the mosdk_mo_agree drawable and enables the button; false picks
        // mosdk_mo_disagree and disables it, so onAgree cannot run.
        agree.setBackgroundResource(MOUtil.getDrawableIdentifier(getContext(), value ? "mosdk_mo_agree" : "mosdk_mo_disagree"));
        agree.setEnabled(value);
    }

    private void onLink1() {

        String url = MOUtil.getLocalizedString(getContext(), "mosdk_terms_url1");
        // A missing or empty localized URL makes the link a no-op instead of opening an empty web
        // form.
        if (url == null || url.isEmpty()) {
            return;
        }

        // Passes this form as the web form's listener together with the URL; onLink2 does the same
        // with the second string.
        HashMap<String, Object> args = new HashMap<>();
        args.put("arg.listener", this);
        args.put("arg.url", url);
        getActivity().state(MOWebForm.class, args, true);
    }

    private void onLink2() {

        String url = MOUtil.getLocalizedString(getContext(), "mosdk_terms_url2");
        if (url == null || url.isEmpty()) {
            return;
        }

        HashMap<String, Object> args = new HashMap<>();
        args.put("arg.listener", this);
        args.put("arg.url", url);
        getActivity().state(MOWebForm.class, args, true);
    }

    private void onAgree() {

        // The agreement is stored before caseUseLogin runs, so the login goes on with it already
        // saved.
        Defaults.setTermsAgreed(getContext(), true);

        Plugin.instance().caseUseLogin(getActivity());
    }

    private void onDisagree() {

        Plugin.instance().cancelLogin();
    }

    private void onClose() {


    }
}
