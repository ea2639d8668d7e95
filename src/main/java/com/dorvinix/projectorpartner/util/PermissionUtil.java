/*
 * Runtime permission helpers for an Activity. checkAndRequestPermissions asks only for the
 * permissions not yet granted. The Activity's onRequestPermissionsResult should pass the system's
 * answer to onRequestPermissionsResult here, which splits it into granted and denied arrays for
 * the callback. A denied permission can then be explained with a dialog that only its OK button
 * closes.
 */
package com.dorvinix.projectorpartner.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限工具类
 */
public class PermissionUtil {

    /**
     * 检查权限，缺少的权限向用户申请
     *
     * @return 全部权限已授予时返回 true；否则申请缺少的权限，结果回到 Activity 的 onRequestPermissionsResult
     */
    public static boolean checkAndRequestPermissions(Context context, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The cast requires context to be an Activity whenever a permission is missing; when every
        // permission is already granted no cast happens, so any Context works.
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * 把申请结果分为已授予和被拒绝的权限
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, RequestPermissionsCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Assumes grantResults lines up with permissions index by index; empty arrays give two
        // empty arrays, and the request code is passed through unchanged.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        callback.onPermissionResult(requestCode, granted.toArray(new String[granted.size()]), denied.toArray(new String[denied.size()]));
    }

    public static void showPermissionWarnDialog(Context context, String message) {
        showPermissionWarnDialog(context, message, null);
    }

    /**
     * 权限被拒绝时的提示对话框，确认后回调
     */
    public static void showPermissionWarnDialog(Context context, String message, final DialogClickCallback callback) {
        // Not cancelable, so back or an outside tap cannot dismiss it, and the callback, when
        // given, runs only through OK.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onClick();
                        }
                    }
                })
                .show();
    }

    public interface RequestPermissionsCallback {
        void onPermissionResult(int requestCode, String[] grantPermissions, String[] deniedPermissions);
    }

    public interface DialogClickCallback {
        void onClick();
    }
}
