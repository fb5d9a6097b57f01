/*
 * Posts a local notification when an alarm broadcast arrives, reading the notification ID, title,
 * message, small-icon resource and an optional picture from the intent extras. Without a "url"
 * extra, the notification is built and shown at once, with a big-picture style when image bytes
 * were sent. With a URL, loadURLImage downloads the picture on a background thread and posts the
 * notification in onPostExecute. Both paths open the app's launch activity on tap and, on Android
 * O and later, post into a single high-importance channel named after the app label.
 */
package com.pribevan.mars.LocalNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every extra is read through getExtras(), so the broadcast must carry a Bundle. Missing
        // int extras read as 0 and missing strings as null.
        int notifyID = intent.getExtras().getInt("notifyID");
        String title = intent.getExtras().getString("title");
        String msg = intent.getExtras().getString("msg");
        int icon = intent.getExtras().getInt("iconID");
        byte[] image = intent.getExtras().getByteArray("image");
        String packageName = context.getPackageName();
        // getString with a default returns "" both when "url" is absent and when it holds null, so
        // either case takes the immediate path. RegisterNotifyWithURL with an empty URL also lands
        // here.
        if (intent.getExtras().getString("url", "").equals("")) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Using notifyID as the request code gives each notification ID its own
                // PendingIntent. FLAG_CANCEL_CURRENT drops an earlier one with the same ID, and
                // FLAG_IMMUTABLE is required from Android 12 on.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyID, context.getPackageManager().getLaunchIntentForPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // From Android O, every notification needs a channel, and importance is set on the
                // channel instead of through a per-notification priority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ApplicationInfo ai = context.getApplicationInfo();
                    int labelRes = ai.labelRes;
                    // labelRes is 0 when the manifest label is a literal string rather than a
                    // resource; in that case the text is in nonLocalizedLabel.
                    String channelName = labelRes == 0 ? ai.nonLocalizedLabel.toString() : context.getString(labelRes);
                    String CHANNEL_ID = "UJMSDK_CHANNEL";
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                    // Creating a channel whose ID already exists only updates its name, so this
                    // runs on every alarm without making duplicates. The importance keeps the
                    // value from the first creation.
                    notificationManager.createNotificationChannel(channel);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(icon)
                            .setContentIntent(pendingIntent);

                    // Null or empty bytes give a plain text notification. Otherwise the picture is
                    // decoded from the raw bytes sent by RegisterNotifyWithImage.
                    if (image != null && image.length > 0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(msg));
                    }

                    // Posting with an ID that is already on screen replaces that notification
                    // instead of adding another.
                    notificationManager.notify(notifyID, builder.build());
                }
                else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                                             .setContentTitle(title)
                                                             .setContentText(msg)
                                                             .setWhen(System.currentTimeMillis())
                                                             .setAutoCancel(true)
                                                             .setSmallIcon(icon)
                                                             .setContentIntent(pendingIntent);

                    if (image != null && image.length > 0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(msg));
                        // Set for HUD Notification
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }

                    notificationManager.notify(notifyID, builder.build());
                }
            }
        }
        else {
            // onReceive runs on the main thread, so the download is handed to an AsyncTask.
            // execute() takes no arguments because the task reads the URL from its own field.
            new loadURLImage(context, intent).execute();
        }
    }

    /**
     * Copies the extras in its constructor on the calling thread, fetches the image in
     * doInBackground and builds the notification in onPostExecute back on the main thread, using
     * the same channel and launch intent as onReceive.
     */
    private class loadURLImage extends AsyncTask<String, Void, Bitmap> {
        private int notifyID = 0;
        private String title = "";
        private String msg = "";
        private int icon = 0;
        private String imageURL = "";
        /**
         * Context passed in from onReceive, used after the download to reach the notification and
         * package managers.
         */
        private Context cxt = null;

        public loadURLImage(Context context, Intent intent) {
            cxt = context;
            notifyID = intent.getExtras().getInt("notifyID");
            title = intent.getExtras().getString("title");
            msg = intent.getExtras().getString("msg");
            icon = intent.getExtras().getInt("iconID");
            imageURL = intent.getExtras().getString("url");
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // imageURL comes from the "url" extra, which onReceive has already checked is not
                // empty.
                HttpURLConnection conn = (HttpURLConnection) new URL(imageURL).openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null when the response is not a decodable image, which
                // leads to the same no-picture notification as a failed download.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
                return bitmap;
            } catch (MalformedURLException e) {
                // A malformed URL or a network or read failure yields null. The notification is
                // then still posted, only without a picture.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(image);
            NotificationManager notificationManager = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                PendingIntent pendingIntent = PendingIntent.getActivity(cxt, notifyID, cxt.getPackageManager().getLaunchIntentForPackage(cxt.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ApplicationInfo ai = cxt.getApplicationInfo();
                    int labelRes = ai.labelRes;
                    String channelName = labelRes == 0 ? ai.nonLocalizedLabel.toString() : cxt.getString(labelRes);
                    String CHANNEL_ID = "UJMSDK_CHANNEL";
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(cxt, CHANNEL_ID)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(icon)
                            .setContentIntent(pendingIntent);
                    if (image != null) {
                        // The picture also serves as the large icon in the collapsed view.
                        // bigLargeIcon(null) hides that icon once the notification is expanded, so
                        // the image is not shown twice.
                        builder.setLargeIcon(image);
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).bigLargeIcon(null));
                    }

                    notificationManager.notify(notifyID, builder.build());
                }
                else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(cxt)
                            .setContentTitle(title)
                            .setContentText(msg)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(icon)
                            .setContentIntent(pendingIntent);

                    if (image != null) {
                        // As in the byte-array path, maximum priority for heads-up display is set
                        // only when a picture was downloaded.
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(msg));
                        // Set for HUD Notification
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }

                    notificationManager.notify(notifyID, builder.build());
                }
            }
        }
    }
}
