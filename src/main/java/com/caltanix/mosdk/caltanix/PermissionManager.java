/*
 * Asks Android for runtime permissions on behalf of an Activity. requestMultiplyPermissions sorts
 * the denied permissions into those without a rationale and those with one. It requests the first
 * group directly, and only when that group is empty does it show an OK/Cancel dialog before
 * requesting the second. requestPermission handles one permission: on a denial it opens the app's
 * system settings page rather than a request dialog. getCallBackRequestCode maps each permission
 * constant to a request code from MOConstants.
 */
package com.caltanix.mosdk.caltanix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.caltanix.mosdk.MOConstants;
import com.caltanix.mosdk.MOLog;

import java.util.ArrayList;

public class PermissionManager implements MOConstants {


    /**
     * These aliases are compile-time constant strings, which lets getCallBackRequestCode use them
     * as switch case labels.
     */
    public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    private Activity mActivity;
    private Context mContext;


    /**
     * @param callBackRequestCode 回调请求码
     */
    public void requestMultiplyPermissions(String[] permissions, final Activity activity, final int callBackRequestCode) {
        // Two passes over the same array pick out the two groups of denied permissions. A null
        // from either pass means a permission check threw, and the method then returns without
        // requesting anything.
        final ArrayList<String> shouldRationalePermissionsList = getNoGrantedPermission(activity, permissions, true);
        final ArrayList<String> noGrantedPermissions = getNoGrantedPermission(activity, permissions, false);

        if (shouldRationalePermissionsList == null || noGrantedPermissions == null) {
            return;
        }

        // The direct group wins. If CAMERA is denied without a rationale and RECORD_AUDIO with
        // one, this call requests only CAMERA.
        if (noGrantedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, noGrantedPermissions.toArray(new String[noGrantedPermissions.size()]), callBackRequestCode);
        } else if (shouldRationalePermissionsList.size() > 0) {

            // Tapping OK requests the rationale group with the same callback code, and Cancel
            // dismisses the dialog without a request.
            PermissionManager.showMessageOKCancel(activity, "should open those permission",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]),
                                    callBackRequestCode);
                        }
                    });

        }
    }

    private static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Granted permissions are never listed. The flag chooses between denied permissions whose
     * rationale should be shown (true) and those without one (false). A RuntimeException on any
     * check discards the partial list and returns null, and an empty input array yields an empty
     * list.
     */
    private ArrayList<String> getNoGrantedPermission(Activity activity, String[] permissions, boolean isThePermissionShouldRationale) {
        ArrayList<String> notGrantedList = new ArrayList<String>();

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];

            int hasPermission = PackageManager.PERMISSION_DENIED;
            try {

                hasPermission = ActivityCompat.checkSelfPermission(activity, permission);

            } catch (RuntimeException e) {
                return null;
            }
            // shouldShowRequestPermissionRationale is consulted only for permissions that are not
            // granted.
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {

                boolean shouldRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (shouldRationale) {
                    if (isThePermissionShouldRationale)
                        notGrantedList.add(permission);
                } else {
                    if (!isThePermissionShouldRationale)
                        notGrantedList.add(permission);
                }
            }
        }

        return notGrantedList;
    }

    public void requestPermission(final String permission, final Activity activity) {

        // Below API 23 there is nothing to request at runtime, so the method only logs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            MOLog.info("\u7cfb\u7edf\u7248\u672c\u5728 Android 6.0 \u4ee5\u4e0b\u4e0d\u9700\u8981\u52a8\u6001\u7533\u8bf7\u6743\u9650");

            return;
        }

        int hasPermission = PackageManager.PERMISSION_DENIED;
        try {
            hasPermission = ActivityCompat.checkSelfPermission(activity, permission);
        } catch (Exception e) {
            MOLog.info("mosdk: " + e.toString());
            // A failed check counts as granted, so neither the settings page nor a request is
            // started.
            hasPermission = PackageManager.PERMISSION_GRANTED;
        }

        // A denial leads to the settings page, so the user has to switch the permission on there.
        // A grant is only logged. Any other value requests the permission with its mapped code.
        switch (hasPermission) {
            case PackageManager.PERMISSION_DENIED:
                openSystemSettingsActivity(activity);
                break;
            case  PackageManager.PERMISSION_GRANTED:
                MOLog.info("mosdk: " + permission + " \u6743\u9650\u5df2\u5f00\u542f\u4e0d\u9700\u8981\u91cd\u65b0\u83b7\u53d6");

                break;

            default:
                int requestCode = getCallBackRequestCode(permission);
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                break;
        }

    }

    private int getCallBackRequestCode(String permission) {

        // 0 is returned for any permission outside the nine constants.
        int requestCode = 0;
        switch (permission) {
            case PERMISSION_RECORD_AUDIO:
                requestCode = mosdk_caltanix_CODE_RECORD_AUDIO;
                break;
            case PERMISSION_GET_ACCOUNTS:
                requestCode = mosdk_caltanix_CODE_GET_ACCOUNTS;
                break;
            case PERMISSION_READ_PHONE_STATE:
                requestCode = mosdk_caltanix_CODE_READ_PHONE_STATE;
                break;
            case PERMISSION_CALL_PHONE:
                requestCode = mosdk_caltanix_CODE_CALL_PHONE;
                break;
            case PERMISSION_CAMERA:
                requestCode = mosdk_caltanix_CODE_CAMERA;
                break;
            case PERMISSION_ACCESS_FINE_LOCATION:
                requestCode = mosdk_caltanix_CODE_ACCESS_FINE_LOCATION;
                break;
            case PERMISSION_ACCESS_COARSE_LOCATION:
                requestCode = mosdk_caltanix_CODE_ACCESS_COARSE_LOCATION;
                break;
            case PERMISSION_READ_EXTERNAL_STORAGE:
                requestCode = mosdk_caltanix_CODE_READ_EXTERNAL_STORAGE;
                break;
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                requestCode = mosdk_caltanix_CODE_WRITE_EXTERNAL_STORAGE;
                break;
        }

        return requestCode;
    }

    /**
     * 打开应用详情设置页面
     */
    private void openSystemSettingsActivity(final Activity activity) {

        // Builds a "package:" URI with this app's package name for the app details screen. The
        // result reaches the Activity's onActivityResult under mosdk_caltanix_CODE_settings_page.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, mosdk_caltanix_CODE_settings_page);
    }



    /**
     * Returns false without reading its arguments.
     */
    public boolean onRequestPermissionsResult(Activity activity, int requestCode,
                                              @NonNull String[] permissions, @NonNull int[] grantResults) {

        return false;
    }

    /**
     * Returns false for every permission.
     */
    public boolean permissionOwned(String permission) {
        return  false;
    }

    /**
     * Returns false for every permission.
     */
    public boolean permissionDenied(String permission) {
        return  false;

    }
}
