/*
 * Builds and drives a login dialog that shows either a card for one stored user, with a drop-down
 * list of the other stored users, or the account and password fields, and hands the chosen login
 * to Plugin. The constructor wires every button, registers this form as listener with the
 * platform's auth providers, and picks the starting view from the stored-user count and the
 * "arg.user.name" argument. The flag loginEiditVieVisibility and currentUser together record what
 * is shown: true means the text fields, false means the card showing currentUser. The adapter
 * callbacks selectItem and deletedItem, and the list footer button, switch between the two views
 * by updating both along with the layout visibilities.
 */
package com.caltanix.mosdk.caltanix.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltanix.mosdk.MOAuth;
import com.caltanix.mosdk.MOAuthListener;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOError;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.Plugin;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import java.util.HashMap;

public class DLLoginFrom extends MOForm implements MOConstants, MOAuthListener, DLUsersAdapter.UsersAdapterListener {
    private EditText mETUser;
    private EditText mETPwd;

    private RelativeLayout accountEditTextLayout;
    private RelativeLayout passWordEditTextLayout;

    private RelativeLayout loggedUsersLayouyt;
    private Button bindButton;

    private ImageView et_user_showLoggedUsers;

    /**
     * Footer row of the stored-users list; its button switches to the credential fields so another
     * account can be added.
     */
    private RelativeLayout listviewFooter;
    private ListView usersListView;
    private DLUsersAdapter listViewAdapter;

    /**
     * True while the account and password fields are shown, so the login button validates and
     * submits their text; false while the card is shown, so it token-logs in currentUser instead.
     */
    private boolean loginEiditVieVisibility;

    /**
     * User shown on the card, taken from Plugin's first stored user or from a list pick; null once
     * a deletion leaves no stored users.
     */
    private MOUser currentUser;

    /**
     * args may carry "arg.user.name"; a name there makes the form start on the credential fields
     * with that name filled in, even when stored users exist.
     */
    public DLLoginFrom(MOActivity activity, HashMap<String, Object> args) {
        super(activity);

        getWindow().setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape);

        Context context = getContext();
        setContentView(MOUtil.getLayoutIdentifier(context, "mosdk_form_login_layout"));

        boolean canBack = activity.canBack();

        // init auths
        initAuths(activity, this);

        ImageButton imageButton = (ImageButton) findViewById(MOUtil.getIdentifier(context, "mosdk_id_back"));
        // The back button is visible only when the host activity can go back, and onBackPressed
        // checks the same condition again.
        imageButton.setVisibility(canBack ? View.VISIBLE : View.INVISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imageButton = (ImageButton) findViewById(MOUtil.getIdentifier(context, "mosdk_id_close"));
        // The close button is hidden here, though its listener still calls onClose.
        imageButton.setVisibility(View.INVISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose();
            }
        });

        String packageName = context.getPackageName();
        MOLog.info("DLLoginFrom.<init>: package - " + packageName);
        if ("com.caltanix.mo".equals(packageName)) {
        }

        MOPlatform platform = MOPlatform.instance();
        Plugin plugin = Plugin.instance();

        // logged users
        loggedUsersLayouyt = (RelativeLayout) findViewById(R.id.mosdk_login_form_logined_user_bg);

        bindButton = (Button) findViewById(R.id.mosdk_login_form_logined_user_item_bind_caltanix_account_btn);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindCaltanixAccount();
            }
        });

        usersListView = (ListView) findViewById(R.id.mosdk_login_form_logined_users_list_view);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent so it can be attached to the list as a footer below.
        listviewFooter = (RelativeLayout) inflater.inflate(R.layout.mosdk_login_form_logged_users_listview_footer_layout, null);

        DLUsersAdapter adapter = new DLUsersAdapter(usersListView, this, getContext());
        usersListView.setAdapter(adapter);
        usersListView.addFooterView(listviewFooter);

        listViewAdapter = adapter;

        ImageView showLoggedUsersList = (ImageView) findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
        showLoggedUsersList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the list and swaps the arrow between the show and hide drawables;
                // bringToFront keeps the open list drawn above the card.
                if(usersListView.getVisibility() == View.VISIBLE) {
                    usersListView.setVisibility(View.GONE);
                    showLoggedUsersList.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
                } else {
                    usersListView.setVisibility(View.VISIBLE);
                    usersListView.bringToFront();
                    showLoggedUsersList.setBackgroundResource(R.drawable.mosdk_login_form_hide_logged_users);
                }
            }
        });

        Button bt = (Button) listviewFooter.findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = Plugin.instance().getUsersCount();
                // Adding is allowed up to 5 stored users: with 5 the fields appear, so a sixth can
                // be added; with 6 or more the account-limit message shows instead.
                if(count <= 5) {
                    loggedUsersLayouyt.setVisibility(View.GONE);

                    usersListView.setVisibility(View.GONE);

                    accountEditTextLayout.setVisibility(View.VISIBLE);
                    accountEditTextLayout.bringToFront();

                    passWordEditTextLayout.setVisibility(View.VISIBLE);
                    passWordEditTextLayout.bringToFront();

                    // reset flag
                    loginEiditVieVisibility = true;

                    // The account field's own arrow is shown so the stored list can be reopened
                    // from the credential view.
                    et_user_showLoggedUsers.setVisibility(View.VISIBLE);
                    et_user_showLoggedUsers.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);

                } else {
                    String message = MOUtil.getLocalizedString(context, "mosdk_str_i_acc_num_limit");
                    MOUtil.infoMessage(context, message);
                }
            }
        });

        // These layouts are looked up after the footer listener was created; the listener reads
        // them only when clicked, by which time they are set.
        accountEditTextLayout = (RelativeLayout) findViewById(R.id.mosdk_et_user_bg);
        passWordEditTextLayout = (RelativeLayout) findViewById(R.id.mosdk_et_pwd_bg);

        int count = plugin.getUsersCount();

        mETUser = (EditText) findViewById(MOUtil.getIdentifier(context, "mosdk_et_user"));

        et_user_showLoggedUsers = (ImageView) findViewById(R.id.mosdk_login_form_et_user_show_users_list_imageview);
        // The arrow inside the account field appears only when at least one stored user exists.
        et_user_showLoggedUsers.setVisibility((count != 0) ? View.VISIBLE : View.INVISIBLE);
        et_user_showLoggedUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(usersListView.getVisibility() == View.VISIBLE) {
                    usersListView.setVisibility(View.GONE);
                    et_user_showLoggedUsers.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
                } else {
                    usersListView.setVisibility(View.VISIBLE);
                    usersListView.bringToFront();
                    et_user_showLoggedUsers.setBackgroundResource(R.drawable.mosdk_login_form_hide_logged_users);
                }
            }
        });

        mETPwd = (EditText) findViewById(MOUtil.getIdentifier(context, "mosdk_et_pwd"));
        // The password variation needs TYPE_CLASS_TEXT to mask the input; resetting the typeface
        // undoes the monospace font Android applies to password fields.
        mETPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mETPwd.setTypeface(Typeface.DEFAULT);

        final ImageButton pwHidenImageButton = (ImageButton) findViewById(R.id.mosdk_et_pwd_imge_pw_visibility);
        pwHidenImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any type other than plain text counts as masked, so the first tap reveals the
                // password and the next masks it again with the default typeface restored.
                if (InputType.TYPE_CLASS_TEXT != mETPwd.getInputType()) {
                    mETPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwHidenImageButton.setBackgroundResource(R.drawable.mosdk_login_form_show_password);
                } else {
                    mETPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mETPwd.setTypeface(Typeface.DEFAULT);
                    pwHidenImageButton.setBackgroundResource(R.drawable.mosdk_login_form_hide_password);
                }
            }
        });

        // check some cases for showing different UI
        Object item = args.get("arg.user.name");

        // Stored users with no passed name open the card for the first stored user; otherwise the
        // credential fields show, e.g. with 0 stored users, or with 3 stored users and a name
        // passed in.
        if (count != 0 && item == null) {
            loginEiditVieVisibility = false;
            initLoggedUsersUI();
        } else {
            loginEiditVieVisibility = true;
            initLoginUI(args);
        }

        Button button = (Button) findViewById(MOUtil.getIdentifier(context, "mosdk_id_join"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onJoin();
            }
        });

        button = (Button) findViewById(MOUtil.getIdentifier(context, "mosdk_id_login"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Which login runs depends on the view: typed credentials when the fields are
                // shown, a token login for the card's user otherwise.
                if (loginEiditVieVisibility) {
                    caltanixAccountLogin(context);
                } else {
                    if(currentUser == null) {
                        MOLog.error("mosdk: tokenLogin currentUser == null");
                    } else {
                        Plugin.instance().tokenLogin(getActivity(), currentUser);
                    }
                }
            }
        });

        button = (Button) findViewById(R.id.mosdk_id_facebook_login_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithFacebook(activity);
            }
        });

        button = (Button) findViewById(R.id.mosdk_id_google_login_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithGoogle(activity);
            }
        });

        button = (Button) findViewById(MOUtil.getIdentifier(context, "mosdk_id_guest"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGuest();
            }
        });

        button = (Button) findViewById(R.id.mosdk_id_find_password_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findPassword();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        MOLog.info("DLLoginFrom.onStop");
    }

    /**
     * Attaches the listener to each auth id the platform lists and initialises any provider not
     * yet initialised, passing the activity under three argument keys. A failed authInit ends the
     * loop, so later ids get neither the listener nor init. Returns at once for a null listener or
     * null id array.
     */
    public void initAuths(MOActivity activity, MOAuthListener listener) {
        if (listener == null) {
            return;
        }
        HashMap<String, Object> args;

        MOPlatform platform = MOPlatform.instance();

        String[] ids = platform.getAuthIds();
        if (ids == null) {
            return;
        }
        args = new HashMap<>();
        args.put("arg.fragment.activity", activity);
        args.put("arg.activity", activity);
        args.put("arg.context", activity);

        MOAuth auth;
        for (String id : ids) {
            MOLog.info("mosdk:getAuth: " + id);
            auth = platform.getAuth(id);
            auth.setAuthListener(listener);
            if (!auth.authInited()) {
                if (!auth.authInit(args)) {
                    break;
                }
            }
        }
    }

    /**
     * Goes back only when the host activity allows it; otherwise the press is ignored.
     */
    public void onBackPressed() {
        MOActivity host = getActivity();
        if (!host.canBack()) {
            return;
        }
        host.back();
    }

    /**
     * Forwards a provider login success to Plugin with the host activity; cancel and failure
     * callbacks do nothing here.
     */
    public void authLoginSuccess(MOAuth auth) {
        Plugin.instance().authLoginSuccess(getActivity(), auth);
    }

    public void authLoginCancelled(MOAuth auth) {
    }

    public void authLoginFailure(MOAuth auth, MOError error) {
    }

    /**
     * A logout success is only logged: it is no login, so Plugin's login-success path is not run.
     */
    public void authLogoutSuccess(MOAuth auth) {
        MOLog.info("authLogoutSuccess: " + auth.authUserId());
    }

    public void authLogoutFailure(MOAuth auth, MOError error) {
    }

    /**
     * Dismisses the host before telling Plugin the login was cancelled.
     */
    private void onClose() {
        MOActivity activity = getActivity();
        activity.dismiss();

        Plugin.instance().cancelLogin();
    }

    private void onJoin() {
        // Switches the host activity to JoinForm.
        getActivity().state(JoinForm.class, true);
    }

    /**
     * Receives the account and an already-digested password from caltanixAccountLogin. Skips the
     * login, with only a log line, when the platform has no login listener set.
     */
    private void login(String account, String password) {
        if (MOPlatform.instance().getLoginListener() == null) {
            MOLog.info("DLLoginFrom.login: invalid listener");
            return;
        }
        Plugin plugin = Plugin.instance();
        plugin.login(getActivity(), account, password);
    }

    /**
     * Same listener check as login before Plugin starts a guest login.
     */
    private void onGuest() {
        if (MOPlatform.instance().getLoginListener() == null) {
            MOLog.info("DLLoginFrom.guestLogin: invalid listener");
            return;
        }
        Plugin plugin = Plugin.instance();
        plugin.guestLogin(getActivity());
    }

    /**
     * Shows the credential fields over the card and fills the account field from "arg.user.name"
     * only when that value is a non-empty String; any other value leaves the field as it was.
     */
    private void initLoginUI(HashMap<String, Object> args) {
        String userAccount = "";

        Object item = args.get("arg.user.name");

        if (item != null && item instanceof String) {
            userAccount = (String) item;
        }
        Context context = getContext();
        loggedUsersLayouyt.setVisibility(View.INVISIBLE);

        accountEditTextLayout.setVisibility(View.VISIBLE);
        accountEditTextLayout.bringToFront();

        passWordEditTextLayout.setVisibility(View.VISIBLE);
        passWordEditTextLayout.bringToFront();

        // Same view as mETUser, looked up again by name.
        EditText userEditText = (EditText) findViewById(MOUtil.getIdentifier(context, "mosdk_et_user"));
        if (userAccount == null || userAccount.isEmpty()) {}
        else {
            userEditText.setText(userAccount);
        }
    }

    /**
     * Precondition: Plugin holds at least one stored user. The constructor calls this only for a
     * nonzero count, and the first user is used without a null check.
     */
    private void initLoggedUsersUI() {
        Context context = getContext();
        Plugin plugin = Plugin.instance();

        accountEditTextLayout.setVisibility(View.INVISIBLE);
        passWordEditTextLayout.setVisibility(View.INVISIBLE);

        loggedUsersLayouyt.setVisibility(View.VISIBLE);
        loggedUsersLayouyt.bringToFront();

        // The list starts collapsed; the arrow opens it.
        usersListView.setVisibility(View.GONE);

        MOUser user = plugin.getUserAt(0);
        currentUser = user;

        // reset
        bindButton.setVisibility(currentUser.isGuestAccount() ? View.VISIBLE : View.INVISIBLE);

        ImageView imageView = (ImageView) loggedUsersLayouyt.findViewById(R.id.mosdk_login_form_logined_user_item_tip_image);
        // Guest and ordinary accounts get the avatar, quick accounts get the Facebook or Google
        // tip; a quick account bound to neither keeps whatever image the view already has.
        if (user.isGuestAccount()) {
            imageView.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_login_form_logged_user_avatar"));
        } else if (user.isQuickAccount()) {
            if (user.isFacebookBound()) {
                imageView.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_login_form_facebook_tip"));
            } else if (user.isGoogleBound()) {
                imageView.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_login_form_google_tip"));
            }
        } else {
            imageView.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_login_form_logged_user_avatar"));
        }

        TextView textView = (TextView) loggedUsersLayouyt.findViewById(R.id.mosdk_login_form_logined_user_item_account_textview);
        textView.setText(MOUtil.getDisplayName(getContext(), user));

        // Tapping the name token-logs in the user captured when this card was set up, provided
        // Plugin still reports at least one stored user.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(1 > plugin.getUsersCount()) {
                    return;
                }

                if (user == null) {
                    return;
                }

                plugin.tokenLogin(getActivity(), user);
            }
        });
    }

    /**
     * Redraws the card for currentUser (icon by the same rules as initLoggedUsersUI, display name,
     * bind button) and collapses the list with its arrow reset. Does nothing when currentUser is
     * null, so callers set currentUser first.
     */
    private void changeUserAccount() {
        if(currentUser == null) {
            return;
        }

        Context context = getContext();

        ImageView imageView = (ImageView) findViewById(R.id.mosdk_login_form_logined_user_item_tip_image);
        if(currentUser.isGuestAccount()) {
            imageView.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_login_form_logged_user_avatar"));
        } else if(currentUser.isQuickAccount()) {
            if(currentUser.isFacebookBound()) {
                imageView.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_login_form_facebook_tip"));
            } else if(currentUser.isGoogleBound()) {
                imageView.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_login_form_google_tip"));
            }
        } else {
            imageView.setImageResource(MOUtil.getDrawableIdentifier(context, "mosdk_login_form_logged_user_avatar"));
        }

        TextView account = (TextView) findViewById(R.id.mosdk_login_form_logined_user_item_account_textview);
        account.setText(MOUtil.getDisplayName(getContext(), currentUser));

        bindButton.setVisibility(currentUser.isGuestAccount() ? View.VISIBLE : View.INVISIBLE);

        usersListView.setVisibility(View.GONE);
        ImageView showLoggedUsersList = (ImageView) findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
        showLoggedUsersList.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
    }

    /**
     * Checks in order: non-empty trimmed account, account format, non-empty password, then the
     * digested password. It stops at the first failure with a message, focusing the account or
     * password field for the first three. Only when all four pass is login called. The password is
     * used as typed, untrimmed.
     */
    private void caltanixAccountLogin(Context context) {
        EditText userEditText = mETUser;
        EditText pwEditText = mETPwd;

        String account = userEditText.getText().toString().trim();
        String password = pwEditText.getText().toString();

        if (account == null || account.isEmpty()) {
            userEditText.requestFocus();
            MOUtil.infoMessageBS(context, "mosdk_str_i_acc_empty");
        } else {
            if (false == MOUtil.validUser(account)) {
                userEditText.requestFocus();
                MOUtil.infoMessageBS(context, "mosdk_str_i_invalid_acc");
            } else {
                if (password == null || password.isEmpty()) {
                    pwEditText.requestFocus();
                    MOUtil.infoMessageBS(context, "mosdk_str_i_pwd_empty");
                } else {
                    // Validity is checked on the digest rather than the typed text, and the digest
                    // is what login sends.
                    password = MOUtil.digest(password);
                    if (!MOUtil.validPassword(password)) {
                        MOUtil.infoMessageBS(context, "mosdk_str_i_acc_or_pwd_error");
                    } else {
                        login(account, password);
                    }
                }
            }
        }
    }

    /**
     * Looks up the provider by the "auth.facebook" id and lets Plugin run the login with it.
     */
    private void loginWithFacebook(MOActivity activity) {
        MOPlatform platform = MOPlatform.instance();

        MOAuth auth = platform.getAuth("auth.facebook");
        Plugin plugin = Plugin.instance();
        plugin.authLogin(activity, auth);
    }

    /**
     * Same as loginWithFacebook with the "auth.google" provider.
     */
    private void loginWithGoogle(MOActivity activity) {
        MOPlatform platform = MOPlatform.instance();

        MOAuth auth = platform.getAuth("auth.google");
        Plugin plugin = Plugin.instance();
        plugin.authLogin(activity, auth);
    }

    private void findPassword() {
        // Switches the host activity to DLVerificationForm.
        MOActivity activity = getActivity();
        activity.state(DLVerificationForm.class, true);
    }

    /**
     * Opens BindForm with the card's user under "arg.user", only when that user exists and is a
     * guest; otherwise nothing happens.
     */
    private void bindCaltanixAccount() {
        if(currentUser != null) {
            if (currentUser.isGuestAccount()) {
                HashMap<String, Object> args = new HashMap<>();
                args.put("arg.user", currentUser);
                getActivity().state(BindForm.class, args, true);
            } else {}
        }
    }

    // UsersAdapterListener
    public void deletedItem(int position, MOUser user) {
        // Deleting the user now shown moves the display to the new first stored user, or back to
        // the credential fields if none remain. Deleting anyone else, or any user while no stored
        // user is shown (currentUser null), keeps the display and only resets the arrow.
        if(currentUser != null && currentUser.getID().equals(user.getID())) {
            updateLoggedUserUI();
        } else {
            // keep the current user
            ImageView imageView = (ImageView) findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
            imageView.setBackgroundResource(R.drawable.mosdk_login_form_show_logged_users);
        }
    }

    // UsersAdapterListener
    public void selectItem(int position, MOUser user) {
        // Asks Plugin to move the picked user to the top and refreshes the list so it shows the
        // new order.
        Context context = getContext();
        Plugin plugin = Plugin.instance();
        plugin.moveUserToTop(context, user);
        listViewAdapter.notifyDataSetChanged();

        usersListView.setVisibility(View.GONE);
        currentUser = user;
        // A pick made from the credential view switches to the card and hides the field's arrow;
        // clearing the flag makes the login button token-log in the pick.
        if(loginEiditVieVisibility) {
            loggedUsersLayouyt.setVisibility(View.VISIBLE);
            loggedUsersLayouyt.bringToFront();
            accountEditTextLayout.setVisibility(View.INVISIBLE);
            passWordEditTextLayout.setVisibility(View.INVISIBLE);
            et_user_showLoggedUsers.setVisibility(View.INVISIBLE);
            loginEiditVieVisibility = false;
        }

        // currentUser is already the pick, so the card is redrawn for it.
        changeUserAccount();
    }

    /**
     * Re-reads the first stored user after a deletion. A null result, meaning none remain, falls
     * back to the credential fields; otherwise the card shows the new first user.
     */
    private void updateLoggedUserUI() {
        Plugin plugin = Plugin.instance();
        currentUser = plugin.getUserAt(0);

        if(currentUser == null) {
            loggedUsersLayouyt.setVisibility(View.INVISIBLE);
            passWordEditTextLayout.setVisibility(View.VISIBLE);
            accountEditTextLayout.setVisibility(View.VISIBLE);

            passWordEditTextLayout.bringToFront();
            accountEditTextLayout.bringToFront();

            loginEiditVieVisibility = true;
        } else {
            passWordEditTextLayout.setVisibility(View.INVISIBLE);
            accountEditTextLayout.setVisibility(View.INVISIBLE);
            loggedUsersLayouyt.setVisibility(View.VISIBLE);
            loggedUsersLayouyt.bringToFront();
            loginEiditVieVisibility = false;

            changeUserAccount();
        }
    }
}
