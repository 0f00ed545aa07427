/*
 * Helpshift support screens are opened through platform events. pluginInit reads the app id, key
 * and domain from the platform, installs Helpshift, and registers this object as a platform
 * listener. eventTriggered then opens the FAQ or conversation screen for the Activity carried in
 * the event. It keeps that Activity in a field so that sessionEnded, called back through the
 * Support delegate, can pass it to the platform's floating window.
 */
package com.caltanix.mosdk.helpshft;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOEventListener;
import com.caltanix.mosdk.MOLog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;

import java.io.File;

public class Plugin implements MOPlugin, MOConstants, MOEventListener, Support.Delegate
{
    @Override
    public String pluginId()
    {
        return "com.caltanix.mosdk.helpshft.Plugin";
    }

    @Override
    public String pluginName()
    {
        return "helpshft plugin";
    }

    @Override
    public String pluginVersion()
    {
        return "1.0";
    }

    @Override
    public String pluginInVersion()
    {
        return "1.0";
    }

    @Override
    public boolean pluginInit(Context aContext)
    {
        if (aContext == null)
        {
            // A null context is only logged, not rejected; the install step below still calls
            // getApplicationContext on it.
            MOLog.info("moadk:helpshft  pluginInit aContext == null");
        }
        MOPlatform platform = MOPlatform.instance();
        String hApi = platform.getValue("mosdk_helpshift_api_id");
        String hKey = platform.getValue("mosdk_helpshift_api_key");
        String hDomain = platform.getValue("mosdk_helpshift_domain_name");

        // All three values must be non-empty, and each check returns false before any Helpshift
        // call is made.
        if (hApi == null || hApi.isEmpty())
        {
            MOLog.info("mosdk:helpshft app_id == null");
            return false;
        }
        if (hKey == null || hKey.isEmpty())
        {
            MOLog.info("mosdk:helpshft app_key == null");
            return false;
        }
        if (hDomain == null || hDomain.isEmpty())
        {
            MOLog.info("mosdk:helpshft domain_name == null");
            return false;
        }
        InstallConfig config = new InstallConfig.Builder().build();
        // Core.init with All.getInstance() runs before Core.install.
        Core.init(All.getInstance());
        try
        {
            // The cast requires the application context to be an Application.
            Core.install((Application) aContext.getApplicationContext(), hKey, hDomain, hApi, config);
        }
        catch (InstallException e)
        {
            // A failed install is only logged; the plugin still registers its listener and returns
            // true.
            MOLog.info("invalid install credentials : ");
        }
        // Registration is what routes platform events to eventTriggered; pluginDestory undoes it.
        platform.addListener(this);
        return true;
    }

    @Override
    public boolean pluginActived(Context aContext)
    {
        return false;
    }

    @Override
    public boolean pluginInactived(Context aContext)
    {
        return false;
    }

    @Override
    public boolean pluginActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData)
    {
        return false;
    }

    @Override
    public boolean pluginNewIntent(Activity aActivity, Intent aData)
    {
        return false;
    }

    @Override
    public void pluginDestory()
    {
        MOPlatform.instance().removeListener(this);
    }

    @Override
    public void pluginOnDestroy(Context aContext)
    {

    }

    @Override
    public boolean eventTriggered(MOEvent aEvent)
    {
        String event = aEvent.getName();
        if (event == null || event.isEmpty())
        {
            return false;
        }
        // Event names are matched exactly as written, and any other name is ignored.
        switch (event)
        {
        case "event.platform.helpshdt.showFAQs":
            // Kept in the field so that sessionEnded can later hand the same Activity to the
            // platform.
            activity = (Activity) aEvent.get("arg_helpshft_activity");
            this.showFAQs(activity);
            break;
        case "event.platform.helpshft.showConversation":
            activity = (Activity) aEvent.get("arg_helpshft_activity");
            this.showConversation(activity);
            break;
        default:
            break;
        }
        // Returns false whether or not the event was handled.
        return false;
    }

    public void showFAQs(Activity aActivity)
    {
        // The delegate is set before each screen opens, so that session callbacks reach this
        // plugin.
        Support.setDelegate(this);
        Support.showFAQs(aActivity);
    }

    public void showConversation(Activity aActivity)
    {
        // As for FAQs, the delegate brings sessionEnded back to this plugin.
        Support.setDelegate(this);
        Support.showConversation(aActivity);
    }

    @Override
    public void didReceiveNotification(int newMessageCount)
    {

    }

    @Override
    public void sessionBegan()
    {

    }

    @Override
    public void sessionEnded()
    {
        // Uses the Activity from the most recent show event, which is null if no show event has
        // arrived yet.
        MOPlatform.instance().enableFloatWondowToShow(activity);
    }

    @Override
    public void newConversationStarted(String serverSideId)
    {

    }

    @Override
    public void userRepliedToConversation(String newMessage)
    {

    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback)
    {

    }

    @Override
    public void displayAttachmentFile(File attachmentFile)
    {

    }

    @Override
    public void conversationEnded()
    {

    }

    private Activity activity;
}
