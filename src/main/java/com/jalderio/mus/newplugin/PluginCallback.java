/*
 * Passes Android-side events into Unity as string messages. Each public method names a Unity
 * method and hands its payload to Sendunitydata. Sendunitydata posts UnitySendMessage to the
 * "Game" object on the UI thread of UnityPlayer.currentActivity. Only the cid and transmis senders
 * check that activity for null first. SetDownloadState only logs.
 */
package com.jalderio.mus.newplugin;

import com.jalderio.mus.util.Logger;
import com.unity3d.player.UnityPlayer;

public class PluginCallback {

	//发送个推设备cid 给Unity
	public static void Sendunity3dCid(String data){
		Logger.d("send message to Unity3D, message data=" + data);
		// When no Unity activity is present, the cid is dropped instead of being posted.
		if (UnityPlayer.currentActivity != null) {
			Sendunitydata("OnReceiveGeTuiCid", data);
		}
	}
	//发送透传消息给Unity
	public static void Sendunity3dTransmis(String data){
		Logger.d("send message to Unity3D, message data=" + data);
		if (UnityPlayer.currentActivity != null) {
			Sendunitydata("OnReceiveTransmis", data);
		}
	}
	//发送输入的字符串到Unity
	public static void Sendunity3dInputString(String pInput){
		Logger.d("send message to Unity3D, message data=" + pInput);
		// No null check here, so UnityPlayer.currentActivity must be set before the call;
		// Sendunitydata dereferences it on the caller's thread.
		Sendunitydata("OnInputString", pInput);
	}
	//发送登录信息
	public static void Sendunity3dLoginData(String data){
		Logger.d("send message to Unity3D, message data=" + data);
		Sendunitydata("OnReceiveLoginData", data);
	}
	//切换账号
	public static void Sendunity3dChangeAccount(String data){
		Logger.d("send message to Unity3D, OnReceiveChangeAccount");
		Sendunitydata("OnReceiveChangeAccount",data);
	}
	//切换账号
	public static void Sendunity3dSwithAccount(String data){
		Logger.d("send message to Unity3D, OnReceiveChangeAccount");
		// The log text says OnReceiveChangeAccount, but the message goes to the separate Unity
		// method OnReceiveSwitchAccount.
		Sendunitydata("OnReceiveSwitchAccount",data);
	}
	/**
	 * 取消登录
	 */
	public static void Sendunity3dCancelLogin() {
		Logger.d("send message to Unity3D, OnReceiveCancelLogin");
		// UnitySendMessage takes a string argument, so an empty string is sent when there is no
		// payload.
		Sendunitydata("OnReceiveCancelLogin", "");
		
	}
	//设置下载数（仅记录日志）
	public static void Sendunity3dSetDownloadState(int state){
		// Only writes a log line; nothing reaches Unity.
		Logger.d("send message to Unity3D, SetDownloadState : "+ state);
	}
	//恢复下载数
	public static void Sendunity3dResumeDownload(){
		Logger.d("send message to Unity3D, ResumeDownload : ");
		Sendunitydata("OnReceiveResumeDownload", "");
	}

	//发送Log
	public static void Sendunity3dLog(String Log){
		// Forwards the text to Unity's GetLog without writing it to Logger.
		Sendunitydata("GetLog", Log);
	}
	//网络变化通知
	public static void Sendunity3dNetChange(String data){
		Logger.d("send message to Unity3D, OnReceiveNetChange");
		Sendunitydata("OnReceiveNetChange",data);
	}
	//Get Camera Permission Result
	public static void GetCameraPermissionResult(String data){
		Logger.d("send message to Unity3D, OnReceiveCameraPermission");
		Sendunitydata("OnReceiveCameraPermission",data);
	}
	//Get Audio Permission Result
	public static void GetAudioPermissionResult(String data){
		Logger.d("send message to Unity3D, OnReceiveAudioPermission");
		Sendunitydata("OnReceiveAudioPermission",data);
	}
	//Get Brightness Permission Result
	public static void GetBrightnessPermissionResult(String data){
		Logger.d("send message to Unity3D, OnReceiveBrightnessPermission");
		Sendunitydata("OnReceiveBrightnessPermission",data);
	}
	//微信分享回调
	public static void Sendunity3dShareToWX(String data) {
		Logger.d("send message to Unity3D, OnReceiveShareToWXCallBack, data="+data);
		Sendunitydata("OnReceiveShareToWXCallBack", data);
	}
	//接收到sdk初始化回调，发送给Unity
	public static void Sendunity3dSdkInitStatus(String result){
		Logger.d("send message to Unity3D,Sendunity3dSdkInitStatus, data="+result);
		Sendunitydata("OnReceiveSdkInitStatus", result);
	}
	//接收到sku回调，发送给Unity
	public static void Sendunity3dSkusDetail(String details){
		Logger.d("send message to Unity3D,Sendunity3dSkusDetail, data="+details);
		Sendunitydata("OnReceiveSkusDetail", details);
	}
	//接收到悬浮球列表，发送给Unity
	public static void  Sendunity3dButtonList(String details){
		Logger.d("send message to Unity3D,Sendunity3dButtonList, data="+details);
		Sendunitydata("OnReceiveButtonList", details);
	}
	//发送消息给Unity3D
	static void Sendunitydata(final String methor, final String data){
	    // The Runnable is posted and this returns before delivery; the parameters are final so the
	    // Runnable can capture them.
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// "Game" is the Unity object that receives the call, and methor names the
					// method invoked on it with data as its string argument.
					UnityPlayer.UnitySendMessage("Game", methor, data);
				} catch (UnsatisfiedLinkError ex) {
					Logger.d("xxxxxxxxxxxxxx Sendunitydata UnsatisfiedLinkError:"+ex.toString());
				} catch (Exception e) {
					Logger.d("send message to Unity3D error:"+ methor);
				}
			}
		});
	}
}
