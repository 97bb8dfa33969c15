/*
 * Posts, updates and cancels one notification under a fixed id, so each post replaces the previous
 * one. The short constructor registers a low-importance channel on Android O and later. The long
 * constructor also records the ids used by a custom progress layout.
 * createNotificationForProgressUpdates must run before updateProgress can use that layout; until
 * then updateProgress falls back to the standard layout's progress bar. Flags stored by the create
 * methods or setNotificationFlags are ORed onto every notification that is built.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * The app's one status bar notification: a message, or a progress bar in a custom layout.
 */
public class NotificationHelper {

    /**
     * Every notify and cancel uses this id, so this helper shows at most one notification at a
     * time.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "content_sync";

    private final Context mContext;
    private final NotificationManager mNotificationManager;
    private final String mTitle;
    private final int mIconId;
    private int mLayoutId;
    private int mTitleViewId;
    private int mDetailViewId;
    private int mProgressBarId;
    private PendingIntent mPendingIntent;
    private RemoteViews mProgressViews;
    private int mFlags;

    public NotificationHelper(Context context, String title, int iconId) {
        mContext = context;
        mTitle = title;
        mIconId = iconId;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * For progress: layoutId holds the title and detail texts and the progress bar of these ids.
     */
    public NotificationHelper(Context context, String title, int layoutId, int iconId, int titleViewId, int detailViewId,
            int progressBarId) {
        this(context, title, iconId);
        mLayoutId = layoutId;
        mTitleViewId = titleViewId;
        mDetailViewId = detailViewId;
        mProgressBarId = progressBarId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        mPendingIntent = pendingIntent;
    }

    public void setNotificationFlags(int flags) {
        mFlags = flags;
    }

    /**
     * Prepares an ongoing notification with the progress layout, shown now when asked.
     */
    public void createNotificationForProgressUpdates(boolean showNotification) {
        mProgressViews = new RemoteViews(mContext.getPackageName(), mLayoutId);
        mProgressViews.setTextViewText(mTitleViewId, mTitle);
        // Replaces any flags given earlier through setNotificationFlags.
        mFlags = Notification.FLAG_ONGOING_EVENT;
        if (showNotification) {
            show();
        }
    }

    public void createNotificationForMessage(boolean showNotification, int flags) {
        // Replaces the stored flags. They apply to this post and to every later one.
        mFlags = flags;
        if (showNotification) {
            show();
        }
    }

    /** In the progress layout, or in the standard one on a helper built for a message. */
    public void updateProgress(int percent, String title, String detail) {
        if (mProgressViews == null) {
            // Maximum is 100, so percent is on a 0 to 100 scale. For example, 40 fills 40% of the
            // bar.
            show(newBuilder().setContentTitle(title).setContentText(detail).setProgress(100, percent, false));
            return;
        }
        // Changes the same RemoteViews kept from creation and posts it again. The title passed
        // here replaces the constructor's title in the layout.
        mProgressViews.setTextViewText(mTitleViewId, title);
        mProgressViews.setTextViewText(mDetailViewId, detail);
        mProgressViews.setProgressBar(mProgressBarId, 100, percent, false);
        show();
    }

    private Notification.Builder newBuilder() {
        // The channel constructor exists only from Android O, matching the channel created in the
        // constructor.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(mContext, CHANNEL_ID)
                : new Notification.Builder(mContext);
        // Every build reads mPendingIntent, so setPendingIntent affects only posts made after it
        // is called.
        return builder.setSmallIcon(mIconId).setContentTitle(mTitle).setContentIntent(mPendingIntent);
    }

    private void show() {
        Notification.Builder builder = newBuilder();
        if (mProgressViews != null) {
            // The custom progress layout replaces the standard content view.
            builder.setContent(mProgressViews);
        }
        show(builder);
    }

    private void show(Notification.Builder builder) {
        Notification notification = builder.build();
        // ORed onto the builder's own flags. For example, FLAG_ONGOING_EVENT keeps the user from
        // swiping the notification away.
        notification.flags |= mFlags;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void cancel() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
