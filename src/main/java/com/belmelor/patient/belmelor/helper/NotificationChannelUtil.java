/*
 * Builds a high-importance notification channel with vibration and blue lights under a fixed ID
 * and name. Below Android O it returns null. The channel is only built here; it is not registered
 * with NotificationManager.
 */
package com.belmelor.patient.belmelor.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

public class NotificationChannelUtil {

    private static final String Channel_NAME="channelName";
    public static final String Channel_ID="com.belmelor.patient.belmelor.helper.channel";

    public NotificationChannel createChannels()
    {
        // Stays null on platforms older than O, where notification channels do not exist.
        NotificationChannel mChannel=null;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            mChannel=new NotificationChannel(Channel_ID, Channel_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
        mChannel.enableVibration(true);

        mChannel.enableLights(true);

        mChannel.setLightColor(Color.BLUE);
    }
        return mChannel;
}
}
