/*
 * Handles push messages delivered through the agoo base service. onMessage parses the JSON body,
 * broadcasts the uuid when the text reports a user coming back, posts a notification that opens
 * MainActivity, and appends the raw body to a per-day log file. The registration, unregistration
 * and error callbacks do nothing. Notification ids come from one static counter shared by every
 * instance, so successive messages stack instead of replacing one another.
 */
package com.dalnotra.DalnotraSmart;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnotra.DalnotraSmart.ui.main.MainActivity;
import com.dalnotra.DalnotraSmart.utils.DateUtil;
import com.taobao.agoo.TaobaoBaseIntentService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 接收push消息服务
 */
public class TaobaoIntentService extends TaobaoBaseIntentService {

    String TAG = "TaobaoIntentService";

    /**
     * Process-wide counter starting at 1 that gives each posted notification a new id;
     * getAndIncrement keeps ids distinct even when messages arrive on several threads.
     */
    static AtomicInteger notificationIndex = new AtomicInteger(1);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onRegistered(Context context, String s) {
        //注册成功
    }

    @Override
    protected void onUnregistered(Context context, String s) {

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String messageId = intent.getStringExtra("id");
        String message = intent.getStringExtra("body");
        // A missing or empty body is ignored: there is no broadcast, notification or log line.
        if (TextUtils.isEmpty(message)) {

        } else {
            //接收消息，直接显示
            JSONObject jsonObject = JSON.parseObject(message);
            String title = jsonObject.getString("title");
            String ticker = jsonObject.getString("ticker");
            String text = jsonObject.getString("text");
            // The broadcast fires only when the text contains both 用户 (user) and 回来 (back); the
            // uuid is then read from the nested exts object.
            if (text != null && text.contains("用户") && text.contains("回来")) {

                JSONObject exts = jsonObject.getJSONObject("exts");
                String uuid = exts.getString("uuid");

                // Implicit broadcast whose action string is the package name; receivers registered
                // for that action get the uuid extra.
                Intent userBack = new Intent("com.dalnotra.DalnotraSmart");
                userBack.putExtra("uuid", uuid);
                sendBroadcast(userBack);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            String channelID = "my_channel_01";
            CharSequence name = "智能门锁";
            // From Android O a notification must name a channel, so the channel is created first,
            // and creating an existing channel id again on later messages keeps it in place. The
            // older branch sets auto-cancel and default sound, vibration and lights, which this
            // branch does not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(true);
                notificationManager.createNotificationChannel(mChannel);

                Notification.Builder notification = new Notification.Builder(this, channelID)
                        .setChannelId(channelID)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setTicker(ticker)
                        .setSmallIcon(R.mipmap.ic_launcher);

                Intent intent_channel = new Intent(this, MainActivity.class);
                intent_channel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_channel.putExtra("type", "2");
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent whose extras are refreshed; all of them carry type 2, so tapping
                // any of them opens MainActivity the same way.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent_channel, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setContentIntent(contentIntent);

                notificationManager.notify(notificationIndex.getAndIncrement(), notification.build());
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(title);
                builder.setTicker(ticker);
                builder.setContentText(text);
                builder.setAutoCancel(true);//用户点了之后，消息自动消失
                builder.setDefaults(Notification.DEFAULT_ALL);//全部申明为默认

                //点击通知之后要发生的事,如启动另外一个activity
                Intent openMain = new Intent(this, MainActivity.class);
                openMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openMain.putExtra("type", "2");
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openMain, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                notificationManager.notify(notificationIndex.getAndIncrement(), builder.build());
            }

            // The log goes to files/<app_name>/log/ in app storage, one file per day named by the
            // yyyyMMdd date plus Log.txt, so all messages of one day gather in one file.
            File file = new File(getFilesDir().getPath() + File.separator + getString(R.string.app_name) +
                    File.separator + "log", DateUtil.getStringDate("yyyyMMdd") + "Log.txt");

            // FileWriter does not create missing folders, so the log directory is made first; if
            // that fails, the open below throws and the catch handles it.
            file.getParentFile().mkdirs();
            try {
                // Append mode adds the raw JSON body as one new line per message instead of
                // overwriting the day's file.
                FileWriter filerWriter = new FileWriter(file, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
                BufferedWriter bufWriter = new BufferedWriter(filerWriter);
                bufWriter.write(message);
                bufWriter.newLine();
                bufWriter.close();
                filerWriter.close();
            } catch (IOException e) {
                // A write failure is only printed; the broadcast and notification have already
                // happened.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onError(Context context, String s) {

    }
}
