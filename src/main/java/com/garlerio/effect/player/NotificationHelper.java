/*
 * Builds the ongoing player notification for PlayerService from two custom RemoteViews layouts,
 * one expanded and one collapsed. Their buttons send the service's stop, previous, next and
 * play/pause actions back to it. createNotification builds the notification once per instance,
 * registers the low-importance channel on Android O and later, and then fills the thumbnail in
 * both layouts. Both layouts and the notification are cached in fields, so title, artist and the
 * play/pause icon are bound only when a layout is first created. For that reason setPlaying must
 * be called before createNotification. The thumbnail comes from Picasso for a URL when
 * isNotPremium returns false, and otherwise from the item's bitmap or from the file's embedded
 * picture.
 */
package com.garlerio.effect.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.garlerio.effect.R;
import com.garlerio.effect.activities.PlayerActivity;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.models.Playable;
import com.garlerio.effect.utils.ConfigUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class NotificationHelper {

    private Context context;
    /**
     * Reused for every build; its channel id "channel.player" must match the one createChannel
     * registers.
     */
    private final NotificationCompat.Builder builder;
    private boolean remote;
    private RemoteViews expandedViews;
    private RemoteViews collapsedViews;
    private Notification notification;
    /**
     * Defaults to true, so the pause icon is shown unless setPlaying(false) runs before the first
     * build.
     */
    private boolean playing = true;

    public NotificationHelper(Context context, boolean remote) {
        this.context = context;
        builder = new NotificationCompat.Builder(context, "channel.player");
        this.remote = remote;
    }

    public Notification createNotification(Playable playable) {
        // Built once per helper; PlayerService creates a fresh helper for every update, so each
        // update rebuilds everything.
        if (notification == null) {
            notification = buildNotification(playable);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        // The notification must exist first, because Picasso's notification target reposts it
        // under getNotificationId once an image arrives.
        loadThumbnail(playable,getExpandedViews(playable));
        loadThumbnail(playable,getCollapsedViews(playable));
        return notification;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        if (context==null) return;
        // Low importance makes the channel silent, which suits a notification that is reposted on
        // every playback change.
        NotificationChannel notificationChannel = new NotificationChannel("channel.player", "Player", NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    private Notification buildNotification(Playable playable) {
        final Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("id", playable.getId());
        intent.putExtra("remote", remote);
        // Only remote downloads carry their whole item, serialized as JSON under the class name,
        // so PlayerActivity can rebuild it without a lookup.
        if (playable instanceof DownloadResponse && remote) {
            intent.putExtra(DownloadResponse.class.getName(), ((DownloadResponse) playable).toJson());
        }
        // Brings an existing PlayerActivity to the top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later build replaces the extras of the
        // same pending intent rather than keeping stale ones.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews expandedViews = getExpandedViews(playable);
        RemoteViews collapsedViews = getCollapsedViews(playable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Public visibility shows the full custom layout on the lock screen; the call exists
            // only from Lollipop.
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        // setOngoing keeps the notification from being swiped away, and PRIORITY_MAX ranks it high
        // on versions before O, where channels don't exist.
        return builder
                .setSmallIcon(R.drawable.ic_play)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setCustomBigContentView(expandedViews)
                .setCustomContentView(collapsedViews)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setChannelId("channel.player")
                .build();
    }

    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action);
        // All four buttons share request code 0, but their intents differ in action, so each gets
        // its own PendingIntent.
        return PendingIntent.getService(context, 0, intent, 0);
    }

    private RemoteViews getExpandedViews(Playable playable) {
        // Static images are set before bindViews, which then overrides the play icon according to
        // the playing flag.
        if (expandedViews == null) {
            expandedViews = new RemoteViews(context.getPackageName(), R.layout.layout_remote_view_expanded);
            setStaticImages(expandedViews);
            bindActions(expandedViews);
            bindViews(expandedViews, playable);
        }
        return expandedViews;
    }

    private RemoteViews getCollapsedViews(Playable playable) {
        if (collapsedViews == null) {
            collapsedViews = new RemoteViews(context.getPackageName(), R.layout.layout_remote_view_collapsed);
            setStaticImages(collapsedViews);
            bindActions(collapsedViews);
            bindViews(collapsedViews, playable);
        }
        return collapsedViews;
    }

    private void bindViews(RemoteViews views, Playable playable) {
        views.setTextViewText(R.id.textview_song_title, playable.getTitle());
        views.setTextViewText(R.id.textview_singer, playable.getArtist());
        // Shows the action the button will take: pause while playing, play otherwise.
        views.setImageViewResource(R.id.imageview_play, playing ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    /**
     * Kept in fields across calls; they are set only when a file's embedded picture is read.
     */
    MediaMetadataRetriever retriever;
    byte[] embeddedPicture;

    private void loadThumbnail(Playable playable, RemoteViews views) {
        if (context == null || playable == null || views == null) return;
        // Picasso loads asynchronously and shows the launcher icon until the image arrives, then
        // updates this view and reposts the notification.
        if (!ConfigUtils.isNotPremium(context) && !TextUtils.isEmpty(playable.getThumbnail())) {
            Picasso.get().load(playable.getThumbnail()).placeholder(R.mipmap.ic_launcher).into(views, R.id.imageview_thumb, getNotificationId(), notification);
        } else {
            try {
                // A bitmap already held by the item is preferred; otherwise the art is read from
                // the file at getPath.
                if (playable.getThumbBitmap() == null) {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(playable.getPath());
                    embeddedPicture = retriever.getEmbeddedPicture();

                    if (embeddedPicture != null) {
                        // Decode at half resolution
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 halves each side, so 1000x1000 art decodes to
                        // 500x500, a quarter of the pixels.
                        options.inSampleSize = 2;

                        views.setImageViewBitmap(R.id.imageview_thumb, BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length, options));
                    }
                } else
                    views.setImageViewBitmap(R.id.imageview_thumb, playable.getThumbBitmap());
            } catch (Exception e) {
                // Any failure, such as an unreadable path or bad image data, falls back to the
                // launcher icon.
                Picasso.get().load(R.mipmap.ic_launcher).into(views, R.id.imageview_thumb, getNotificationId(), notification);
            } finally {
                // The retriever holds native resources, so it is released on the error path too.
                try {
                    if (retriever != null)
                        retriever.release();
                } catch (IOException e) {
                    // A failed release is only printed, never rethrown.
                    e.printStackTrace();
                }
            }
        }
    }

    private void setStaticImages(RemoteViews views) {
        // Defaults shown until bindViews and loadThumbnail replace the thumbnail and play icon.
        views.setImageViewResource(R.id.imageview_thumb, R.mipmap.ic_launcher);
        views.setImageViewResource(R.id.imageview_close, R.drawable.ic_close);
        views.setImageViewResource(R.id.imageview_next, R.drawable.ic_next);
        views.setImageViewResource(R.id.imageview_previous, R.drawable.ic_prev);
        views.setImageViewResource(R.id.imageview_play, R.drawable.ic_play);
    }

    private void bindActions(RemoteViews customView) {
        // Each button starts PlayerService with one action string, which its handleIntent
        // dispatches.
        customView.setOnClickPendingIntent(R.id.imageview_close, createActionIntent(PlayerService.ACTION_STOP));
        customView.setOnClickPendingIntent(R.id.imageview_previous, createActionIntent(PlayerService.ACTION_PREVIOUS));
        customView.setOnClickPendingIntent(R.id.imageview_next, createActionIntent(PlayerService.ACTION_NEXT));
        customView.setOnClickPendingIntent(R.id.imageview_play, createActionIntent(PlayerService.ACTION_PLAY_PAUSE));
    }

    public int getNotificationId() {
        // Fixed id shared by startForeground and the Picasso targets, so both refer to the same
        // notification.
        return 1;
    }
}
