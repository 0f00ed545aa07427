/*
 * Share outcomes carry no data, an invite success carries the invited ids, and an invite failure
 * carries the FacebookException.
 */
package com.caltanix.mosdk.facebook;

import com.facebook.FacebookException;

import java.util.List;

/**
 * Facebook share and invite results, told by Share to the SNS view.
 */
public interface MOFacebookListener {
    void onShareSuccess();

    void onShareError();

    void onShareCancel();

    void onInviteSuccess(List<String> ids);

    void onInviteError(FacebookException exception);

    void onInviteCancel();
}
