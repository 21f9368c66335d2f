/*
 * Turns incoming broadcasts into an ongoing status-bar notification and, where Samsung Edge panels
 * are supported, a matching cocktail panel view. onReceive hands cocktail actions to the
 * SlookCocktailProvider superclass and runs every other intent through doOnReceive on an
 * AsyncTaskToast background task. There, a subclass's prepareData fills the shared static fields
 * (text, icon, level, level2, dual, using_levels), and the rest of the code reads them.
 * doOnReceive then checks two alert thresholds, builds the notification (optionally with a bar
 * graph drawn by drawBitmap over a history stored through at_graph_data_db), refreshes the Edge
 * panel through updateCocktail and performUpdate, and posts or cancels the notification. All state
 * is static, and the class lock keeps the previous bitmap from being recycled while a panel update
 * is sending it.
 */
package ccc71.at.icons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import ccc71.at.db.at_graph_data;
import ccc71.at.db.at_graph_data_db;
import ccc71.utils.AsyncTaskToast;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import java.util.ArrayList;
import java.util.Date;

/**
 * Subclasses supply the data source: prepareData fills the static fields below, and formatData
 * turns a raw level into display text for the legend and the threshold toast.
 */
public abstract class notification extends SlookCocktailProvider {
    /**
     * Created on the first custom-view pass; while it is still null, the history has not yet been
     * loaded from storage.
     */
    private static at_graph_data_db graph_db;
    /**
     * Must set text, icon and level (and level2, dual and using_levels when used) before
     * doOnReceive reads them; recording comes from the "recording" extra, which defaults to false.
     */
    protected abstract void prepareData(Context ctx, Intent intent, boolean recording);
    /**
     * The base implementation returns null; subclasses may override it to return a range.
     */
    protected int[] getDataRange() { return null; }
    protected abstract String formatData(Context ctx, int v);

    public static final boolean DEBUG = true;
    /**
     * Pixel height of the graph bitmap; every bar height is scaled into 0..128.
     */
    public static final int GRAPH_HEIGHT = 128;

    @Override
    public void onReceive(final Context ctx, final Intent intent)
    {
        Log.w("at_icons", "at_notification - Received intent " + intent.getAction());
        // Actions with the Samsung cocktail prefix are left to the SlookCocktailProvider
        // superclass; anything else is treated as a data update.
        if (intent.getAction() != null && intent.getAction().startsWith("com.samsung.android.cocktail.action.")) {
            super.onReceive(ctx, intent);
        }
        else {
            // Data updates run on a background task so that database and bitmap work stays off the
            // receiver's thread; the task is passed on so triggerNotification can show a toast
            // through it.
            new AsyncTaskToast(ctx) {
                @Override
                protected Void doInBackground(Void... arg0) {
                    doOnReceive(ctx, intent, this);
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Returns true only when the intent resolves to an activity of this package that is not
     * exported; an intent that resolves to nothing gives false.
     */
    private static boolean opensPrivateActivity(Context ctx, Intent i) {
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(i, 0);
        if (ri == null || ri.activityInfo == null) return false;
        return ctx.getPackageName().equals(ri.activityInfo.packageName) && !ri.activityInfo.exported;
    }

    /**
     * Reads the extras: title (null means stop), recording, "intent" (a URI string naming the tap
     * target) and rate, the sampling period in seconds, which defaults to 10.
     */
    private void doOnReceive(Context ctx, Intent intent, AsyncTaskToast att) {
        final String title = intent.getStringExtra("title");
        final boolean recording = intent.getBooleanExtra("recording", false);
        final String uri = intent.getStringExtra("intent");
        final int updateRate = intent.getIntExtra("rate", 10);
        if (uri != null) {
            try {
                // The URI-permission grant flags are cleared and the selector is dropped, so the
                // stored tap target carries no URI grants and resolves on its own component data.
                // It is then refused if it opens a private activity of this package. On a parse
                // failure or a refusal, open_intent keeps its previous value.
                Intent parsed = Intent.getIntent(uri);
                parsed.setFlags(parsed.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    parsed.setSelector(null);
                if (opensPrivateActivity(ctx, parsed))
                    Log.w("at_icons", "at_notification - Ignoring intent opener for non-exported activity");
                else
                    open_intent = parsed;
            } catch (Exception ex) {
                Log.w("at_icons", "at_notification - Failed to retrieve intent opener " + ex.getMessage());
            }
        }

        // A missing title stops everything: the notification is cancelled and the service stopped,
        // and no data is prepared.
        if (title == null) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null)
                nm.cancel(service.NOTIFICATION_ID);

            service.stopService(ctx);
        } else {
            // Must run before any use of level, text or icon below.
            prepareData(ctx, intent, recording);

            if (DEBUG) Log.w("at_icons", "at_notification - Using icon " + icon);

            //check for triggers
            int trigger_level = preferences.getTriggerLevel(ctx, 1);
            // The index-1 threshold is checked first, and each flag latches so an alert fires once
            // per crossing. Example with thresholds 80 (index 1) and 60 (index 0): level 85 sets
            // flag 1 and alerts; a second 85 does nothing; 70 clears flag 1, sets flag 0 and
            // alerts; 50 clears both. From Android O on, no sound or toast is played here; the
            // flags instead choose a channel further down.
            if (level > trigger_level) {
                if (!trigger_level_1) {
                    //trigger notification
                    trigger_level_1 = true;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        triggerNotification(ctx, att, level, trigger_level, preferences.getTriggerSound(ctx, 1));
                    }
                }
            } else {
                trigger_level_1 = false;
                trigger_level = preferences.getTriggerLevel(ctx, 0);
                if (level > trigger_level) {
                    if (!trigger_level_0) {
                        trigger_level_0 = true;
                        //trigger notification
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            triggerNotification(ctx, att, level, trigger_level, preferences.getTriggerSound(ctx, 0));
                        }
                    }
                } else {
                    trigger_level_0 = false;
                }
            }

            // A null manager marks the first pass, so preferences are read only once and later
            // passes reuse the cached values. An icon color of 0 falls back to the graph color.
            // Width is the longer screen side, so the graph bitmap fills either orientation.
            if (mNotificationManager == null) {
                //initialize common data
                use_custom_view = preferences.getGraphEnabled(ctx);
                show_legend = preferences.getLegendEnabled(ctx);
                make_persistent = preferences.getPersistent(ctx);
                use_graph_color = preferences.getGraphColor(ctx);
                icon_color = preferences.getIconColor(ctx);
                if (icon_color == 0) icon_color = use_graph_color;
                use_graph_color2 = preferences.getGraphColor2(ctx);
                back_color = preferences.getBackColor(ctx);
                strokes = preferences.getGraphStroke(ctx);
                hide_icon = preferences.getHideIcon(ctx);

                if (DEBUG) Log.w("at_icons", "at_notification - Initializing notification data");
                mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                width = Math.max(dm.widthPixels, dm.heightPixels);
            }

            // On Android O and later, a channel is created before the builder is used; the builder
            // gets its actual channel id further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel_id = "3c_icon";
                // In Android 8.0 or later, Notification Channel Id is needed
                final NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
                NotificationChannel channel = new NotificationChannel(channel_id, "3C Icon", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("3C Notification Channel");
                notificationManager.createNotificationChannel(channel);
            }
            // The notification is ongoing and alerts only once. When hide_icon is set, Jelly Bean
            // and later lower the priority to minimum, while older versions swap in a transparent
            // small icon. The timestamp is pinned to start_time and hidden. The tap action is an
            // immutable PendingIntent, and only when open_intent is set.
            final NotificationCompat.Builder b = new NotificationCompat.Builder(ctx)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setPriority(hide_icon & Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Notification.PRIORITY_MIN : Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(hide_icon & Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? R.drawable.clear : icon)//use clear icon to hide if possible
                    .setContentText(text)
                    .setContentTitle(title)
                    .setWhen(start_time)
                    .setShowWhen(false)
                    .setColor(icon_color)
                    .setContentIntent(open_intent == null ? null : PendingIntent.getActivity(ctx, 1, open_intent, PendingIntent.FLAG_IMMUTABLE));
            // Before Jelly Bean, a hidden icon reappears as the large icon. From Jelly Bean on,
            // the large icon is shown only when the icon is not hidden. The icon resource must be
            // a BitmapDrawable for the cast to succeed.
            if (hide_icon) {
                if (DEBUG) Log.w("at_icons", "at_notification - Hidden icon, set large icon now from " + icon);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    b.setLargeIcon(((BitmapDrawable)ResourcesCompat.getDrawable(ctx.getResources(),icon,ctx.getTheme())).getBitmap());
            }
            else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    b.setLargeIcon(null);
                else b.setLargeIcon(((BitmapDrawable)ResourcesCompat.getDrawable(ctx.getResources(),icon,ctx.getTheme())).getBitmap());
            }

            if (use_custom_view) {
                if (DEBUG) Log.w("at_icons", "at_notification - Using custom view");
                // The first pass loads as many stored records as fit the width; strokes must be
                // nonzero for this division. The stored min and max are used only when records
                // came back.
                if (graph_db == null) {
                    graph_db = new at_graph_data_db(ctx);
                    history = graph_db.getHistory(width / strokes, dual);
                    if (history.size() != 0) {
                        min_level = graph_db.min;
                        max_level = graph_db.max;
                    }

                    if (DEBUG) Log.v("at_icons", "at_notification - Received " + history.size() + " records");
                }

                // Integer.MIN_VALUE and Integer.MAX_VALUE mark an unset max and min. Example: with
                // min 20 and max 60, a level of 75 makes max 75 and leaves min 20.
                if (level > max_level || max_level == Integer.MIN_VALUE) max_level = level;
                if (level < min_level || min_level == Integer.MAX_VALUE) min_level = level;
                if (DEBUG) Log.d("at_icons", "at_notification - Using min: " + min_level + " and max: " + max_level);
                if (dual) {
                    if (DEBUG) Log.w("at_icons", "at_notification - Using dual view");
                    if (level2 > max_level || max_level == Integer.MIN_VALUE) max_level = level2;
                    if (level2 < min_level || min_level == Integer.MAX_VALUE) min_level = level2;
                }

                // Each record takes one bar of strokes pixels, and two in dual mode, so the count
                // is halved. Example: width 1920 and strokes 4 give 480 records, or 240 when dual.
                // The oldest records are dropped from the front.
                int max_history = width / strokes;
                if (dual) max_history >>= 1;
                while (history.size() > max_history) {
                    history.remove(0);
                }

                // On the first sample, lastUpdate is set one period back so the loop below appends
                // exactly one record at once.
                long newUpdate = new Date().getTime();
                if (lastUpdate == 0) {
                    if (DEBUG) Log.w("at_icons", "at_notification - First time with " + history.size() + " data set");
                    lastUpdate = newUpdate - updateRate * 1000L;
                }

                // Appends one record per whole elapsed period, filling missed periods with the
                // current values. Example with rate 10: 25 s since lastUpdate adds 2 records and
                // advances lastUpdate by 20 s, keeping the 5 s remainder for next time.
                while (newUpdate - lastUpdate >= updateRate * 1000L) {
                    at_graph_data gd = new at_graph_data();
                    gd.data1 = level;
                    gd.data2 = level2;
                    history.add(gd);
                    graph_db.addHistory(level, level2);
                    lastUpdate += updateRate * 1000L;
                }

                // The previous bitmap is kept so it can be recycled only after the notification
                // and panel have received the new one; performUpdate reads the static bitmap.
                oldBitmap = bitmap;
                if (DEBUG) Log.w("at_icons", "at_notification - Preparing graphic with " + history.size() + " data set");
                bitmap = drawBitmap(history, false);

                if (DEBUG) Log.w("at_icons", "at_notification - Ready - Go");
                // The newer layout is used only when both the app's target SDK and the device are
                // at Lollipop or above.
                RemoteViews contentView = new RemoteViews(ctx.getPackageName(), (ctx.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                        R.layout.new_custom_notification : R.layout.custom_notification);
                contentView.setImageViewBitmap(R.id.image, bitmap);
                contentView.setTextViewText(R.id.text, text);
                if (show_legend) {
                    // A minimum of 0 leaves the min legend blank.
                    if (min_level != 0)
                        contentView.setTextViewText(R.id.text_min, formatData(ctx, min_level));
                    else contentView.setTextViewText(R.id.text_min, "");
                    contentView.setTextViewText(R.id.text_max, formatData(ctx, max_level));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        contentView.setTextViewTextSize(R.id.text_max, TypedValue.COMPLEX_UNIT_DIP, 8);
                        contentView.setTextViewTextSize(R.id.text_min, TypedValue.COMPLEX_UNIT_DIP, 8);
                    }
                } else {
                    contentView.setTextViewText(R.id.text_min, "");
                    contentView.setTextViewText(R.id.text_max, "");
                }
                contentView.setImageViewResource(R.id.icon, icon);
                // Tints the icon background by calling setColorFilter on the ImageView through
                // RemoteViews.
                contentView.setInt(R.id.icon_background,"setColorFilter", icon_color);
                contentView.setInt(R.id.image, "setBackgroundColor", back_color);
                b.setContent(contentView);
            }
            else {
                if (DEBUG) Log.w("at_icons", "at_notification - Using standard view "+ title + " - " + text );

                b.setContentTitle(title);
                b.setContentText(text);

                // Without the graph, the running min and max are still kept current whenever the
                // subclass reports levels.
                if (using_levels) {
                    if (level > max_level || max_level == Integer.MIN_VALUE) max_level = level;
                    if (level < min_level || min_level == Integer.MAX_VALUE) min_level = level;
                    if (DEBUG) Log.d("at_icons", "at_notification - Using min: " + min_level + " and max: " + max_level);
                    if (dual) {
                        if (DEBUG) Log.w("at_icons", "at_notification - Using dual view");
                        if (level2 > max_level || max_level == Integer.MIN_VALUE) max_level = level2;
                        if (level2 < min_level || min_level == Integer.MAX_VALUE) min_level = level2;
                    }
                }
            }

            // The channel follows the alert flags: only flag 0 set gives a high-importance channel
            // with one 200 ms buzz; flag 1 gives another high-importance channel with two buzzes;
            // no flag gives the default-importance icon channel. In each pattern, values alternate
            // between wait and vibrate in milliseconds, starting with a wait of 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (trigger_level_0 && !trigger_level_1) {
                    String NOTIFICATION_CHANNEL_ID = "3C-Alert-0";
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "3C Alert Level 1", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("3C Alert Level 1");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        mChannel.setAllowBubbles(true);
                    mChannel.setVibrationPattern(new long[]{0, 200, 200});
                    mNotificationManager.createNotificationChannel(mChannel);
                    b.setChannelId(NOTIFICATION_CHANNEL_ID);
                } else if (trigger_level_1) {
                    String NOTIFICATION_CHANNEL_ID = "3C-Alert-1";
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "3C Alert Level 2", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("3C Alert Level 2");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        mChannel.setAllowBubbles(true);
                    mChannel.setVibrationPattern(new long[]{0, 200, 200, 200, 200});
                    mNotificationManager.createNotificationChannel(mChannel);
                    b.setChannelId(NOTIFICATION_CHANNEL_ID);
                } else {
                    String NOTIFICATION_CHANNEL_ID = "3C-Icons";
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "3C Icons", NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.setDescription("3C Notification Icons");
                    mNotificationManager.createNotificationChannel(mChannel);
                    b.setChannelId(NOTIFICATION_CHANNEL_ID);
                }
            }
            final Notification n = b.build();

            try
            {
                // The Edge panel is refreshed before the feed-only check, so it gets data in
                // either mode; a failure is only logged, so the notification still goes out.
                updateCocktail(ctx);
            }
            catch(Exception ce)
            {
                Log.w("at_icons", "Failed to update cocktail", ce);
            }

            // In feed-only mode, a notification shown earlier is cancelled and its service stopped
            // just once, tracked by notified. The old bitmap is then recycled and nothing is
            // posted.
            if (preferences.getOnlyFeed(ctx)) {	//only update cocktail, no notification
                if (notified) {
                    if (mNotificationManager == null)
                        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null)
                        mNotificationManager.cancel(service.NOTIFICATION_ID);

                    service.stopService(ctx);
                    notified = false;
                }

                if (use_custom_view && oldBitmap != null) {
                    //clear old bitmap from cache
                    synchronized (notification.class) {
                        oldBitmap.recycle();
                    }
                    oldBitmap = null;
                }

                return;
            }

            // Records that a notification is up, so a later switch to feed-only mode knows to
            // cancel it.
            notified = true;
            // A persistent notification goes to the foreground service; otherwise it is posted
            // through the manager, and only when it has a tap action.
            if (make_persistent)
            {
                if (DEBUG) Log.w("at_icons", "at_notification - Notifying using foreground service");
                service.startService(ctx, n);
            }
            else
            {
                if (DEBUG) Log.w("at_icons", "at_notification - Notifying using notification manager");
                //only notify if we have a valid intent
                if(n.contentIntent != null)
                    mNotificationManager.notify(service.NOTIFICATION_ID, n);
                else
                    Log.e("at_icons","cannot launch notification: no intent!");
            }

            if (use_custom_view && oldBitmap != null) {
                //clear old bitmap from cache, not while the Edge panel's update still sends it
                synchronized (notification.class) {
                    oldBitmap.recycle();
                }
                oldBitmap = null;
            }
        }
    }

    public static boolean hide_icon = false;
    public static boolean cocktail_visible = false;
    private static NotificationManager mNotificationManager = null;
    static Bitmap bitmap = null;
    private static Bitmap oldBitmap = null;
    protected static String text = null;
    protected static int icon = 0;
    protected static int level = 0;
    protected static int min_level = Integer.MAX_VALUE;
    protected static int max_level = Integer.MIN_VALUE;
    protected static boolean auto_scale = false;
    protected static boolean using_levels = false;
    protected static boolean dual = false;
    protected static int level2 = 0;
    protected static boolean use_custom_view = false;
    protected static boolean show_legend = false;
    protected static boolean make_persistent = false;
    public static int icon_color = 0;
    public static int use_graph_color = 0;
    public static int use_graph_color2 = 0;
    public static int graph_color = 0xff33b5e5;
    public static int graph_color2 = 0xffe5e533;
    public static int back_color = 0x00000000;
    static int strokes = 0;
    static int width = 0;

    static ArrayList<at_graph_data>  history = new ArrayList<at_graph_data>();
    private static boolean notified = false;
    private static boolean trigger_level_1 = false;
    private static boolean trigger_level_0 = false;

    /**
     * Draws the history as vertical bars on a width x 128 bitmap, with the newest value at the
     * right edge. When fake is true, the range is fixed at -50..50. Otherwise the running min and
     * max set the range, and auto_scale uses 0..100 with the baseline at the bottom.
     */
    static Bitmap drawBitmap (ArrayList<at_graph_data> history, boolean fake)
    {
        Bitmap bm = Bitmap.createBitmap(width, GRAPH_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bm);

        Paint pt = new Paint();
        pt.setDither(true);
        pt.setAntiAlias(true);
        pt.setStrokeWidth(1); // Set line thickness.

        // ANDing the alpha with 0x80 turns an opaque color (alpha 0xff) into a half-transparent
        // one (0x80) for the border lines.
        pt.setColor(use_graph_color & 0x80ffffff); // graph color, half transparent
        //draw top and bottom border lines
        cvs.drawLine(0, 0, width, 0 , pt);
        cvs.drawLine(0, GRAPH_HEIGHT - 1, width, GRAPH_HEIGHT - 1 , pt);

        int zero = 0;
        int min = 0;
        int max = 100;
        int end = history.size();
        if (auto_scale == false) {
            if (fake) {
                min = -50;
                max = 50;
            } else {
                min = min_level;
                max = max_level;
            }
            // Equal bounds are widened by one to avoid dividing by zero below.
            if (max == min) max = min + 1;
            // The baseline is the pixel row of value 0. Example with min -20 and max 60: zero =
            // 128 + 128*(-20)/80 = 96, and an axis line is drawn there. An all-positive range puts
            // the baseline at the bottom (128); an all-negative one puts it at the top (0).
            if (min < 0 && max > 0) {
                zero = GRAPH_HEIGHT + GRAPH_HEIGHT * min / (max - min);
                cvs.drawLine(0, zero, width, zero, pt);//axis
            } else if (max > 0 || min > 0) {
                zero = GRAPH_HEIGHT;
            } else {
                zero = 0;
            }
        } else {
            zero = GRAPH_HEIGHT;
        }
        if (DEBUG) Log.d("at_icons", "at_notification - Actually using min: " + min + " and max: " + max  + " (" + auto_scale + ")");
        //vertical bars, newest value on the right
        pt.setStrokeWidth(strokes);
        if (dual) {
            for (int i = 1, pos = 1; i <= end; i++) {
                // Each bar runs from row 128 - y down or up to the baseline. Example with min -20,
                // max 60 and a value of 40: y = 128*60/80 = 96, so the bar spans rows 32 to 96.
                int y1 = GRAPH_HEIGHT * (history.get(end - i).data1 - min) / (max - min);
                int y2 = GRAPH_HEIGHT * (history.get(end - i).data2 - min) / (max - min);
                pt.setColor(use_graph_color2);
                // In dual mode, a record's data2 bar sits one stroke right of its data1 bar. With
                // pos 1, they are at width-2s and width-3s; the next record, at pos 3, uses
                // width-4s and width-5s.
                cvs.drawLine(width - strokes * (pos + 1), GRAPH_HEIGHT - y2, width - strokes * (pos + 1), zero, pt);
                pt.setColor(use_graph_color);
                cvs.drawLine(width - strokes * (pos + 2), GRAPH_HEIGHT - y1, width - strokes * (pos + 2), zero, pt);
                pos += 2;
            }
        } else {
            for (int i = 1; i <= end; i++) {
                int y = GRAPH_HEIGHT * (history.get(end - i).data1 - min) / (max - min);
                pt.setColor(use_graph_color);
                // Record i from the end is drawn at width - strokes*(i+1), so the newest record
                // sits at width - 2*strokes.
                cvs.drawLine(width - strokes * (i + 1), GRAPH_HEIGHT - y, width - strokes * (i + 1), zero, pt);
            }
        }

        return bm;
    }

    /**
     * Time in milliseconds that the next sampling period is counted from; 0 until the first
     * custom-view sample.
     */
    private static long lastUpdate = 0;
    public static long start_time = System.currentTimeMillis();
    /**
     * Tap target taken from the "intent" extra; it stays set across broadcasts until replaced.
     */
    public static Intent open_intent = null;

    /**
     * The max_level parameter receives the threshold that was crossed, and it hides the static
     * field inside this method. After the toast, a sound URI plays that ringtone; otherwise the
     * device vibrates the pattern once, since a repeat index of -1 means no repeat.
     */
    private void triggerNotification(Context ctx, AsyncTaskToast att, int level, int max_level, String sound) {
        att.showToast(ctx.getString(R.string.text_threshold,
                ctx.getString(R.string.data_name) ,
                formatData(ctx, level),
                formatData(ctx, max_level)));

        //sound
        if (sound != null) {
            Ringtone r = RingtoneManager.getRingtone(ctx, Uri.parse(sound));
            r.play();
        } else {
            Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null)
                v.vibrate(new long[]{0, 200, 200, 200}, -1);
        }
    }

    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
        // The log line reads the first id, so the array is expected to be non-empty.
        Log.w("at_icons", "at_notification - cocktail.onUpdate(" + cocktailIds[0] + ")");
        // Held until the views are sent, so the receiver's work cannot recycle the bitmap they hold
        synchronized (notification.class) {
            performUpdate(context, cocktailManager, cocktailIds);
        }
    }

    @Override
    public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
        Log.w("at_icons", "at_notification - cocktail.onVisibilityChanged("+cocktailId+", "+visibility+")");
        // Visibility 1 counts as shown and triggers an immediate refresh; any other value marks
        // the panel hidden, so updateCocktail skips work.
        if (visibility == 1) {
            cocktail_visible = true;
            onUpdate(context, SlookCocktailManager.getInstance(context), new int[]{cocktailId});
        }
        else {
            cocktail_visible = false;
        }
    }

    /**
     * Lets the first updateCocktail call probe for panel support even before the panel has been
     * reported visible.
     */
    public static boolean cocktail_first = true;

    public void updateCocktail(Context context) {
        try {
            // Runs while the panel is visible, or on the first call. If that first call finds no
            // Slook support, both flags end up false, so no later call does any work. Because
            // Throwable is caught, errors as well as exceptions raised here are only logged.
            if (cocktail_visible || cocktail_first) {
                if (cocktail_first)
                    if (preferences.isSLookSupported(context) == false) {
                        cocktail_visible = false;
                        cocktail_first = false;
                        return;
                    }

                cocktail_first = false;
                SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(context);
                // Looks up the panel ids registered for the concrete subclass, not for this base
                // class.
                int[] cocktailIds = cocktailManager.getCocktailIds(new ComponentName(context.getPackageName(), getClass().getName()));
                performUpdate(context, cocktailManager, cocktailIds);
            }
        }
        catch (Throwable e) {
            Log.e("at_icons", "Failed to update Samsung cocktail - not available?");
        }
    }

    private void performUpdate(final Context context, final SlookCocktailManager cocktailManager, final int[] cocktailIds) {
        boolean landscape = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        Log.w("at_icons", "cocktail.onUpdate() - landscape " + landscape);

        RemoteViews rv;
        // With no data yet, the no-data layout is sent at once without a message. A task then
        // checks for the listed companion packages. If one is found, it switches to feed-only mode
        // and broadcasts a register request named after the subclass; onPostExecute then sends the
        // layout again with the matching message.
        if (text == null) {
            //no data
            new AsyncTask<Void, Void, Void>() {
                boolean installed;
                @Override
                protected Void doInBackground(Void... args) {
                    installed = preferences.isInstalled(context, "ccc71.at");
                    if (!installed)
                        installed = preferences.isInstalled(context, "ccc71.at.free");
                    if (!installed)
                        installed = preferences.isInstalled(context, "ccc71.bmw");
                    if (!installed)
                        installed = preferences.isInstalled(context, "ccc71.bmw.pro");
                    if (!installed)
                        installed = preferences.isInstalled(context, "ccc71.pmw");
                    if (!installed)
                        installed = preferences.isInstalled(context, "ccc71.pmw.pro");

                    if (installed) {
                        Log.w("at_icons", "cocktail.onUpdate() - sending broadcast to request update " + notification.this.getClass().getSimpleName());
                        //make sure we're in only_feed mode
                        if (!preferences.isOnlyFeedSet(context))
                            preferences.setOnlyFeed(context);

                        Intent intent = new Intent("ccc71.at.register." + notification.this.getClass().getSimpleName());
                        intent.putExtra("ccc71.at.packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void unused) {
                    RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.icon_cocktail_no_data);
                    if (!installed) {
                        rv.setTextViewText(R.id.id_text,
                                context.getString(R.string.no_data_not_installed));
                    } else {
                        rv.setTextViewText(R.id.id_text,
                                context.getString(R.string.no_data_waiting));
                    }
                    for (int cocktailId : cocktailIds)
                        cocktailManager.updateCocktail(cocktailId, rv);

                }
            }.execute();

            rv = new RemoteViews(context.getPackageName(), R.layout.icon_cocktail_no_data);
        } else {
            // The graph layout is used only when the custom view is on and a bitmap exists; the
            // legend follows the same rule as in the notification, with a minimum of 0 left blank.
            if (use_custom_view && bitmap != null) {
                rv = new RemoteViews(context.getPackageName(), R.layout.icon_cocktail_custom);
                rv.setImageViewBitmap(R.id.image, bitmap);
                if (show_legend) {
                    String min_txt = formatData(context, min_level);
                    String max_txt = formatData(context, max_level);
                    if (DEBUG) Log.d("at_icons", "Drawing min: " + min_level + " and max: " + max_level + " (" + auto_scale + ")");
                    if (min_level != 0)
                        rv.setTextViewText(R.id.text_min, min_txt);
                    else
                        rv.setTextViewText(R.id.text_min, "");
                    rv.setTextViewText(R.id.text_max, max_txt);
                } else {
                    rv.setTextViewText(R.id.text_min, "");
                    rv.setTextViewText(R.id.text_max, "");
                }
            } else {
                rv = new RemoteViews(context.getPackageName(), R.layout.icon_cocktail_standard);
            }
            rv.setTextViewText(R.id.text, text);
            rv.setImageViewResource(R.id.icon, icon);
        }
        for (int cocktailId : cocktailIds)
            cocktailManager.updateCocktail(cocktailId, rv);

    }
}
