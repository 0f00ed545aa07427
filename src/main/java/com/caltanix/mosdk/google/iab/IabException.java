/*
 * An exception that carries an IabResult, taking its message from that result, with constructors
 * that build the result from a response code and message and can add a cause.
 */
package com.caltanix.mosdk.google.iab;

public class IabException extends Exception
{

    public IabException(IabResult aResult)
    {
        // The cast picks the two-argument constructor, so the exception is created with no cause.
        this(aResult, (Exception) null);
    }

    public IabException(int aResponse, String aMessage)
    {
        this(new IabResult(aResponse, aMessage));
    }

    public IabException(IabResult aResult, Exception aCause)
    {
        super(aResult.getMessage(), aCause);
        // Kept so catchers can read the response code through getResult, not only the message
        // text.
        mResult = aResult;
    }

    public IabException(int aResponse, String aMessage, Exception aCause)
    {
        this(new IabResult(aResponse, aMessage), aCause);
    }

    public IabResult getResult()
    {
        return mResult;
    }

    IabResult mResult;

}
