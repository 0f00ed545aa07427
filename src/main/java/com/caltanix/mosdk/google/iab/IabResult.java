/*
 * Pairs a response code with a message that already includes that code.
 */
package com.caltanix.mosdk.google.iab;

/**
 * Outcome of an IabHelper operation: a billing response code (0 = OK, 7 = item already owned, or
 * one of the helper's own negative codes such as -1005 user cancelled) and a message.
 */
public class IabResult
{

    public IabResult(int aResponse, String aMessage)
    {
        mResponse = aResponse;
        // Example: (-1005, "User canceled.") stores "User canceled. (response: -1005)", and
        // toString prefixes that with "IabResult: ".
        mMessage = aMessage + " (response: " + aResponse + ")";
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Every code other than 0 counts as a failure, including 7.
     */
    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + mMessage;
    }

    int mResponse;
    String mMessage;

}
