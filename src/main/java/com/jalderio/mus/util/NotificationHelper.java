/*
 * Builds and posts local notifications that reopen UnityActivity when tapped. Icons are looked up
 * by resource name at runtime through getIdByName, trying drawable before mipmap. Each post uses
 * the id NOTIFICATION_ID + curIndex and then increments curIndex, so a new notification is added
 * rather than replacing an earlier one. Any exception while building or posting is caught and
 * logged, so callers never see a failure. The file also has name-to-id helpers and a colour-markup
 * converter.
 */
package com.jalderio.mus.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalderio.mus.unityactivity.UnityActivity;

public class NotificationHelper {

    /**
     * Base id. Posted ids run 2400, 2401, 2402 and so on as curIndex grows.
     */
    public final static int NOTIFICATION_ID = 2400;
    /**
     * Static, so it starts again from 0 whenever the process restarts.
     */
    public static int curIndex = 0;
    public final static String CHANNEL_ID = "mus_game_channel";

    public static void SendNotification(Context context, String title, String message) {

        try {
            Intent intent = new Intent(context, UnityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every notification shares request code 0, so FLAG_UPDATE_CURRENT makes them all
            // reuse one PendingIntent that opens UnityActivity. From Android 12 the intent must
            // state its mutability.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Logger.d("title:" + title + " message:" + message);

            // Returns 0 when neither drawable nor mipmap has "app_icon". That case is only logged,
            // and the code continues.
            int largeiconid = GetIconByName("app_icon", context);

            if(largeiconid == 0)
            {
                Logger.d("LargeIcon is null:" + largeiconid);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int smalliconid = GetIconByName("push_small", context);

            Bitmap largeicon = BitmapFactory.decodeResource(context.getResources(), largeiconid);

            NotificationCompat.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 a notification shows only on a channel that exists.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game messages", NotificationManager.IMPORTANCE_DEFAULT));
                builder =  new NotificationCompat.Builder(context, CHANNEL_ID);

            } else {
                builder= new NotificationCompat.Builder(context);
            }

            // Sets the accent colour to RGB (198,123,255) and the large icon decoded from
            // "app_icon".
            builder.setColor(Color.rgb(198,123,255)).setLargeIcon(largeicon);

            // A missing small icon is only logged. The notification is still built and posted with
            // that id.
            if(smalliconid <= 0)
            {
                Logger.d("SmallIcon is 0:");
            }

            builder.setSmallIcon(smalliconid)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setTicker("有新消息")
                    .setOngoing(false);

            Notification notification = builder.build();
            // Plain assignment replaces any defaults the builder set with sound only. The next
            // line likewise replaces the builder's flags with FLAG_AUTO_CANCEL alone.
            notification.defaults = Notification.DEFAULT_SOUND;

            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Logger.d("SetNotification");

            // For example, the third notification posted since the process started uses id 2402.
            notificationManager.notify(curIndex + NOTIFICATION_ID, notification);

            curIndex ++;

        } catch (Exception e) {
            Logger.d("SetNotificationException");
            e.printStackTrace();
        }
    }

    public static int GetLayoutIdByName(String id_name, Context context) {
        return getIdByName(id_name, "layout", context);
    }

    /**
     * Looks in drawable first and falls back to mipmap. Returns 0 only if neither has the name.
     */
    public static int GetIconByName(String id_name, Context context) {

        int id = getIdByName(id_name, "drawable", context);
        if(id == 0)
        {
            Logger.d("drawable 下没有:" + id_name);
            id = getIdByName(id_name, "mipmap", context);
            if(id == 0)
            {
                Logger.d("mipmap 下没有:" + id_name);
            }
        }
        return id;
    }

    public static int GetdrawableByName(String id_name, Context context) {
        return getIdByName(id_name, "drawable", context);
    }

    public static int GetIdByName(String id_name, Context context) {
        return getIdByName(id_name, "id", context);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in this package.
     */
    static int getIdByName(String id_name, String type, Context context) {
        return context.getResources().
                getIdentifier(id_name, type, context.getPackageName());
    }

    /**
     * Turns colour tags into HTML font tags, for example "[ff0000]hi[-]" becomes <font
     * color="#ff0000">hi</font>. "[-]" is replaced first because the later "[" replacement would
     * otherwise turn it into an opening tag. A null input throws NullPointerException at the first
     * replace.
     */
    public static String getDate(String orgDate) {
        //将[颜色]标记转换为font标签
        Logger.d("notification before:" + orgDate);

        String desstr = orgDate.replace("[-]", "</font>");
        desstr = desstr.replace("[", "<font color=\"#");
        desstr = desstr.replace("]", "\">");
        Logger.d("notification after:" + desstr);
        return desstr;
    }

}
