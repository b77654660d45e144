/*
 * Handles GCM push intents and turns ordinary data messages into one status-bar notification. For
 * a message of the normal type, the title, message and content extras are URL-decoded, and the
 * type extra goes through atoi. sendNotification then fills in defaults and posts the
 * notification. Type 0 opens the game's main activity, and any other type opens the content as a
 * web URI. Send-error and deleted messages are ignored. The wake lock is released on every path.
 */
package com.oblaza.common;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.oblaza.ws2014googleelite3.R;
import com.oblaza.ws2014googleelite3.WinnerSoccer2014;

import java.net.URLDecoder;

public class GcmIntentService extends IntentService {
	
	public static final String GCM_MESSAGE_KEY_MESSAGE = "msg";
	public static final String GCM_MESSAGE_KEY_TITLE = "title";
	public static final String GCM_MESSAGE_KEY_TYPE = "type";
	public static final String GCM_MESSAGE_KEY_CONTENT = "cont";
	
	
    /**
     * Every notification uses this id, so each new message replaces the one shown before.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final String TAG = "WinnerSoccer";
    
    public GcmIntentService() {
        super("GcmIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	Bundle extras = intent.getExtras();
    	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    	
    	// The getMessageType() intent parameter must be the intent you received
    	// in your BroadcastReceiver.
    	String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
			/**
			 * GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
			 * 是指与Google Cloud Messaging无法通信造成的错误。
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				
			/**
			 * GoogleCloudMessaging.MESSAGE_TYPE_DELETED
			 * 是指在GCM服务器端删除GCM的错误log。在这一情况下，手机无法接收到发送错误。
			 * 在这种情况下，请检查您的服务器。
			 * */
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			
			/**
			 * "gcm".equals(messageType)
			 * 是指从Google Cloud Messaging中传回来的正常的数据。
			 * */
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String szTitle = decodeExtra( extras.getString(GCM_MESSAGE_KEY_TITLE) );
				String szMessage = decodeExtra( extras.getString(GCM_MESSAGE_KEY_MESSAGE) );
				String szMessageType = extras.getString(GCM_MESSAGE_KEY_TYPE);
				int nType = atoi( szMessageType );
				String szContent = decodeExtra( extras.getString(GCM_MESSAGE_KEY_CONTENT) );
				sendNotification(szTitle, szMessage, nType, szContent);
				Log.i(TAG, "Received: " + extras.toString());
			}
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    // Missing extras stay null so that sendNotification can apply its defaults
    private static String decodeExtra(String value) {
        // URLDecoder turns '+' into a space. A malformed '%' sequence leaves the value as sent.
        try {
            return value == null ? null : URLDecoder.decode(value);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
    
    /**
     * Parses the leading integer the way C atoi does: an optional sign, then digits up to the
     * first non-digit. For example, "+12abc" gives 12, "-7x" gives -7, "1+2" gives 1, and "abc",
     * "-" and "99999999999" all give 0, because the parse fails or overflows.
     */
    public static int atoi(String para){
        int value=0;
        if(para == null || para.trim().length()==0){
            return value;// 传入的字符串为空时，输出0
        }
        int start = 0, len;// 开始位置，字符串长度
        char ch;
        para = para.trim();// 去掉空白处
        len = para.length();
        for (int i = 0; i < len; i++) {
            ch = para.charAt(i);
            if ((ch == '+' || ch == '-') && i == 0) {
                continue;// 首位允许正负号
            }
            if (ch < '0' || ch > '9') {
                // Cutting len short here marks where the digits end for the substring below.
                len = i;
                break;// 读到第一个非数字中断
            }
        }
        // 以+开始，截取正号；负号保留给parseInt
        if (para.charAt(0) == '+')
            start = 1;
        try{
            value=Integer.parseInt(para.substring(start,len));
            return value;
        }
        // 捕获异常，当为正负符号时，或者是由于是非法字符引起的异常
        catch(Exception e){
            return value;
        }
    }

    // Put the message into a notification and post it.
    private void sendNotification(String szTitle, String szMessage, int nType, String szContent) {
    	// Missing or empty extras fall back to fixed text and a fixed URL, so the notification
    	// always has content.
    	if( szTitle == null || szTitle.isEmpty() )
    	{
    		szTitle = "WinnerSoccer";
    	}
    	if( szMessage == null || szMessage.isEmpty() )
    	{
    		szMessage = "WinnerSoccer";
    	}
    	if( szContent == null || szContent.isEmpty() )
    	{
    		szContent = "http://www.publisher.example";
    	}
    	
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent;
        
        // An absent or unparsable type also gives 0 from atoi, so it opens the app.
        if( nType == 0 ){
        	//	Normal notification
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, WinnerSoccer2014.class), 0);
        }else{
        	//	Show web page
        	Uri webpage = Uri.parse(szContent);
        	// The browser intent is started from a PendingIntent outside any activity task, so it
        	// needs FLAG_ACTIVITY_NEW_TASK.
        	contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, webpage).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        }

        // The expanded big-text view shows the title, while the collapsed view shows the message.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.icon)
        .setContentTitle(szTitle)
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(szTitle))
        .setContentText(szMessage);
        
        Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        mBuilder.setLargeIcon( btm );
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(szTitle);
        // Android reads this as alternating off and on times in milliseconds: wait 500, vibrate
        // 100, wait 500, vibrate 100.
        mBuilder.setVibrate(new long[] { 500, 100, 500, 100 } );
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        
    }
}
