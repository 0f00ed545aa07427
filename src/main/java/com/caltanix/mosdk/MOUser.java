/*
 * Holds a signed-in user's id, token and the linked identities derived from an account string. The
 * three-argument constructor parses the account by suffix and leaves every string non-null; the
 * full constructor stores its values as given. The query methods then classify the account from
 * those fields.
 */
package com.caltanix.mosdk;

public class MOUser {

    // MARK - ATTRS

    private String mID;
    private String mName;
    private String mToken;
    private String mDevice;
    private boolean mIsGuest;
    private String mFacebook;
    private String mGoogle;
    private String mAccount;
    private int mModifiers;

    // MARK - LIFE CYCLE

    public MOUser(String id, String account, String token) {
        this.mID = "";
        this.mName = "";
        this.mToken = "";
        this.mDevice = "";
        this.mFacebook = "";
        this.mGoogle = "";
        this.mAccount = "";

        // If any argument is null, every string stays "" and the user is neither guest nor bound.
        if ((id == null) || (account == null) || (token == null))
            return ;

        this.mID = id;
        this.mToken = token;
        this.mAccount = account;

        // Suffixes are tested in order: "abc@yk" makes a guest with device "abc"; "xyz@google"
        // sets the Google id "xyz"; otherwise the first '@' splits device from Facebook id, so
        // "dev@fb" gives device "dev" and Facebook "fb"; with no '@', "player1" becomes the name.
        this.mIsGuest = account.endsWith("@yk");
        if (this.mIsGuest) {
            this.mDevice = account.substring(0, account.length() - 3);
        } else if (account.endsWith("@google")) {
            this.mGoogle = account.substring(0, account.length() - 7);
        } else {
            int at;

            at = account.indexOf('@');
            if (at > -1) {
                this.mDevice = account.substring(0, at);
                this.mFacebook = account.substring(at + 1);
            } else {
                this.mName = account;
            }
        }
    }

    /**
     * Copies each argument as given, with account going into the name field; it does none of the
     * parsing or empty-string defaults of the other constructor.
     */
    public MOUser(
            String ID,
            String account,
            String token,
            String device,
            boolean isGuest,
            String facebook,
            String google,
            int modifiers) {

        mID = ID;
        mName = account;
        mToken = token;
        mDevice = device;
        mIsGuest = isGuest;
        mFacebook = facebook;
        mGoogle = google;
        mModifiers = modifiers;
    }

    // MARK - GETTER

    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getToken() {
        return mToken;
    }

    public String getDevice() {
        return mDevice;
    }

    // MARK - LOGIC

    public boolean isGuestAccount() {
        return mIsGuest;
    }

    /**
     * True only for a non-guest with no name and a Facebook or Google id: "dev@fb" gives true,
     * while "player1" gives false because it sets a name.
     */
    public boolean isQuickAccount() {
        if (mIsGuest)
            return false;
        else if (mName.isEmpty() == false)
            return false;
        if ((mFacebook.isEmpty() == false) || (mGoogle.isEmpty() == false))
            return true;

        return false;
    }

    public boolean isFacebookBound() {
        return mFacebook.isEmpty() == false;
    }

    public String getFacebookID() {
        return mFacebook;
    }

    public boolean isGoogleBound() {
        return mGoogle.isEmpty() == false;
    }

    public String getGoogleID() {
        return mGoogle;
    }

    public String getAccount() {
        return mAccount;
    }

    // MARK - SETTER

    public void setModifiers(int modifiers) {
        mModifiers = modifiers;
    }

    public int getModifiers() {
        return mModifiers;
    }
}
