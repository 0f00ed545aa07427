/*
 * Receives package install and removal broadcasts and forwards only those about one watched
 * package to a callback. onReceive reads the action and takes the package name from the intent's
 * data URI. It compares that name with the one given to the constructor and calls
 * pluginAppInstalled or pluginAppRemoved to match. Every added or removed package is still
 * printed.
 */
package com.caltanix.mosdk.webpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PluginInstallListener extends BroadcastReceiver 
{

  /**
   * Callback for the watched package; both methods receive the package name that matched.
   */
  public interface ExtralPluginInstallListener 
  {
    void pluginAppInstalled(String pluginPackageName);
    void pluginAppRemoved(String pluginPackageName);
  }

  private String pluginPackageName;
  private ExtralPluginInstallListener listener;

    public PluginInstallListener(ExtralPluginInstallListener listener,String pluginPackageName) 
    {
      super();
      this.listener = listener;
      this.pluginPackageName = pluginPackageName; 
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
      String action = intent.getAction();
      if (action.equals("android.intent.action.PACKAGE_ADDED")) 
      {  //广播的,应用安装
        // 接收安装广播
        String packageName = intent.getData().getSchemeSpecificPart();

        // When the listener is null the method returns here, so for the watched package the print
        // below is skipped.
        if(packageName.equals(this.pluginPackageName)) 
        {
          if(listener == null)
            return;
          listener.pluginAppInstalled(packageName);
       }
        System.out.println("安装了:" + packageName + "包名的程序");

       } 
       else if (action.equals("android.intent.action.PACKAGE_REMOVED")) 
       {  //广播的, 应用卸载
          //接收卸载广播
           String packageName = intent.getData().getSchemeSpecificPart();

            // Same rule as the install branch: a null listener returns early and skips the removal
            // print.
            if(packageName.equals(this.pluginPackageName))
            {
              if(listener == null)
                return;
             listener.pluginAppRemoved(packageName);
          }

          System.out.println("卸载了:" + packageName + "包名的程序");
       }
    }
}
