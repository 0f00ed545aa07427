/*
 * Receiver that forwards every broadcast it gets to one listener fixed at construction; no intent
 * data is passed on.
 */
package com.caltanix.mosdk.google.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Google Play's PURCHASES_UPDATED broadcast and tells its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{

    public interface IabBroadcastListener
    {
        void receivedBroadcast();
    }

    public IabBroadcastReceiver(IabBroadcastListener aListener)
    {
        mListener = aListener;
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        // With a null listener the receiver does nothing, and the intent's contents are never
        // read.
        if (mListener != null)
        {
            mListener.receivedBroadcast();
        }
    }

    private final IabBroadcastListener mListener;

}
