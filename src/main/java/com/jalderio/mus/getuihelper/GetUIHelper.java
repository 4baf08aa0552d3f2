/*
 * Connects Android runtime permission requests and a push client id to a Unity game through one
 * shared instance. Each request method shows an explanation AlertDialog on
 * UnityPlayer.currentActivity. On confirm it asks the system for one permission under its own
 * request code. The hosting activity has to forward its permission results to
 * onRequestPermissionsResult, which reports camera and microphone outcomes to Unity through
 * PluginCallback and, on denial, offers either a retry or the app's settings page. Separately,
 * ReceiveCid stores a push client id and forwards it to Unity, and getCid returns it once it is
 * set.
 */
package com.jalderio.mus.getuihelper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.jalderio.mus.getui.FcmSdkHelpler;
import com.jalderio.mus.newplugin.PluginCallback;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * The static instance is created when the class loads, so every caller shares the same cid state.
 */
public class GetUIHelper {
    public static GetUIHelper instance = new GetUIHelper();
    /**
     * Set to true only after cid has been written in ReceiveCid. Because the field is volatile, a
     * thread that reads true also sees that cid.
     */
    public volatile boolean hasCid = false;
    public volatile String cid;

    /**
     * Needs UnityPlayer.currentActivity to be non-null, because getPackageManager is called on it
     * before the push SDK starts through FcmSdkHelpler.Init.
     */
    public void Initial(){
        Log.e("getuihelper", "getui init");
        Activity activity = UnityPlayer.currentActivity;
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        FcmSdkHelpler.Init();
    }

    /**
     * These request codes are passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult. Each must stay distinct, or a result would be routed to the
     * wrong branch.
     */
    public static final int REQUEST_PERMISSION = 1;
    public static final int REQUEST_CAMERA_PERMISSION = 2;
    public static final int REQUEST_RECORD_PERMISSION = 3;
    public static final int REQUEST_PERMISSION_AGAIN = 4;


    /**
     * If storage permission is already granted, nothing happens. Otherwise a confirm-only dialog
     * explains the need, and confirming asks the system under REQUEST_PERMISSION.
     */
    public void requestWritePermission() {
        Activity activity = UnityPlayer.currentActivity;
        // Queries PackageManager.checkPermission for this app's own package name, which gives the
        // current grant state without prompting the user.
        int permission = UnityPlayer.currentActivity.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName());
        if (permission == PackageManager.PERMISSION_GRANTED) {
            // 已授予储存权限

        } else {
            HashMap<String, String> dic = new HashMap<>();
            dic.put("FirstWindow", "The ability to save screenshots is provided by the game, and the service requires storage permissions");
            dic.put("okText", "Confirm");
            // needCancel is false here, so the dialog has a single Confirm button and the empty
            // negative listener is never attached.
            requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                    Log.e("WRITE_EXTERNAL_STORAGE", "储存权限申请");
                }
            },
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            },
                false);

        }
    }

    /**
     * Builds and shows a dialog from the info map. FirstWindow is the message and okText the
     * positive label. cancelText is the negative label, used only when needCancel is true. A
     * missing key yields a null label or message. The dialog uses UnityPlayer.currentActivity, so
     * this must be called on the UI thread, as Android dialogs require.
     */
    private void requestPermissionConfirm(HashMap<String, String> info, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener, boolean needCancel) {
        String msg = info.get("FirstWindow");
        String okText = info.get("okText");
        String cancelText = "";
        if (needCancel) {
            cancelText = info.get("cancelText");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        // Without needCancel no negative button is added, so the user can only confirm.
        if (needCancel) {
            builder.setNegativeButton(cancelText, negativeListener);
        }
        builder.setMessage(msg).setPositiveButton(okText, positiveListener).show();
    }

    /**
     * Camera request. It does not check the current grant first, so the explanation dialog appears
     * on every call. Confirming asks the system under REQUEST_CAMERA_PERMISSION.
     */
    public void requestCameraPermission() {
        HashMap<String, String> dic = new HashMap<>();
        dic.put("FirstWindow", "If you do not get permission to apply for a camera permit, your game functionality will be limited.");
        dic.put("okText", "Confirm");
        // cancelText is placed in the map, but needCancel is false below, so no Cancel button is
        // shown.
        dic.put("cancelText", "Cancel");
        requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission
                                .CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                false);
    }

    /**
     * Microphone request with the same shape as the camera one, using REQUEST_RECORD_PERMISSION.
     * The answer reaches onRequestPermissionsResult.
     */
    public void requestRecordPermission() {
        HashMap<String, String> dic = new HashMap<>();
        dic.put("FirstWindow", "The game offers voice messages and voice-to-text conversion capabilities. This service requires microphone permission");
        dic.put("okText", "Confirm");
        dic.put("cancelText", "Cancel");
        requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission
                                .RECORD_AUDIO}, REQUEST_RECORD_PERMISSION);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                false);
    }

    /**
     * Routes a system permission answer by request code. The hosting activity must pass its own
     * result arguments here, or no branch runs. Only grantResults[0] is read, which matches the
     * single permission each request asks for. Codes not listed are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions
            , int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // The storage branch tests length > 0, while the other branches require exactly one
            // result. An empty array, as happens when the request is interrupted, counts as a
            // denial in every branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意授予了储存权限
            } else {
                Log.e("GetuiSdkDemo", "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
                Log.e("WRITE_EXTERNAL_STORAGE", "拒绝储存权限");

                // 提示用户是否前往应用管理手动设置权限或者申请再次权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // A rationale of true means the user denied but can still be asked. This
                    // dialog therefore offers a new system request under REQUEST_PERMISSION, and
                    // Cancel leaves the permission denied.
                    HashMap<String, String> dic = new HashMap<>();
                    dic.put("FirstWindow", "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
                    dic.put("okText", "Confirm");
                    dic.put("cancelText", "Cancel");
                    requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            true);
                } else {
                    // A rationale of false after a denial means the system will not prompt again,
                    // so the only route left is the app's settings page.
                    HashMap<String, String> dic = new HashMap<>();
                    dic.put("FirstWindow", "We are unable to provide screenshot saving services because you have denied permission to save the game. If you want to use this service, go to the system settings.");
                    dic.put("okText", "Confirm");
                    dic.put("cancelText", "Cancel");
                    requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system app details screen for this package, via
                                    // APPLICATION_DETAILS_SETTINGS and a package URI, where the
                                    // user can grant the permission by hand.
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
                                    UnityPlayer.currentActivity.startActivity(intent);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            true);
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_AGAIN) {
            // On a denial under REQUEST_PERMISSION_AGAIN, the user is sent toward settings without
            // checking the rationale.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意授予了储存权限
            } else {
                // 提示用户是否前往应用管理手动设置权限
                Log.e("WRITE_EXTERNAL_STORAGE", "再次拒绝储存权限");
                HashMap<String, String> dic = new HashMap<>();
                    dic.put("FirstWindow", "Permission is denied and the game cannot be started. To start the game, go to Settings and authorize the permissions required by the game.");
                dic.put("okText", "Confirm");
                dic.put("cancelText", "Cancel");
                requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
                                intent.setData(uri);
                                UnityPlayer.currentActivity.startActivity(intent);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        true);
            }


        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // The camera result is reported to Unity as the string 1 for granted or 0 otherwise,
            // before any follow-up dialog.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PluginCallback.GetCameraPermissionResult("1");
            } else {
                PluginCallback.GetCameraPermissionResult("0");
                // The follow-up mirrors storage: retry with the same request code while the system
                // still allows asking, otherwise point to settings. A retry's answer comes back
                // through this same branch and reports to Unity again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.CAMERA)) {
                    HashMap<String, String> dic = new HashMap<>();
                    dic.put("FirstWindow", "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some functions will not work");
                    dic.put("okText", "Confirm");
                    dic.put("cancelText", "Cancel");
                    requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission
                                            .CAMERA}, REQUEST_CAMERA_PERMISSION);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            true);
                } else {
                    HashMap<String, String> dic = new HashMap<>();
                    dic.put("FirstWindow", "You have refused to give the game permission for the camera, which limits the functionality of the game. If you want to use the service, go to the system settings.");
                    dic.put("okText", "Confirm");
                    dic.put("cancelText", "Cancel");
                    requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
                                    UnityPlayer.currentActivity.startActivity(intent);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            true);
                }
            }
        } else if (requestCode == REQUEST_RECORD_PERMISSION){


            // Microphone handling matches the camera branch but reports through
            // GetAudioPermissionResult.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PluginCallback.GetAudioPermissionResult("1");
            } else {
                PluginCallback.GetAudioPermissionResult("0");
                if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO)) {
                    HashMap<String, String> dic = new HashMap<>();
                    dic.put("FirstWindow", "You have denied permission for the gaming microphone, so we are unable to provide voice service");
                    dic.put("okText", "Confirm");
                    dic.put("cancelText", "Cancel");
                    requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission
                                            .RECORD_AUDIO}, REQUEST_RECORD_PERMISSION);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            true);
                } else {
                    HashMap<String, String> dic = new HashMap<>();
                    dic.put("FirstWindow", "We are unable to provide voice service because we have denied microphone permission to the game. If you want to use the voice service, please reset the game settings.");
                    dic.put("okText", "Confirm");
                    dic.put("cancelText", "Cancel");
                    requestPermissionConfirm(dic, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
                                    UnityPlayer.currentActivity.startActivity(intent);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            true);
                }
            }
        }
    }

    /**
     * Stores the id, then sets the flag, then forwards the id to Unity. Writing cid before hasCid
     * keeps getCid from seeing the flag without the value.
     */
    public  void ReceiveCid(String cid){
        this.cid=cid;
        this.hasCid=true;
        PluginCallback.Sendunity3dCid(cid);

    }

    /**
     * Returns an empty string until ReceiveCid has run, so callers never receive the initial null
     * cid. The log line prints the raw field, which may still be null.
     */
    public String getCid(){
        Log.e("getuihelper", "get cid:"+this.cid);
        if(!this.hasCid){
            return "";
        }
        return this.cid;
    }

    public String getCurCid(){
        Log.d("getuihelper","cid:");
        return null;
    }
}
