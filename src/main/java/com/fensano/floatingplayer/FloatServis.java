/*
 * Runs a foreground service that plays a YouTube video in a draggable overlay window and shows a
 * notification describing it. onCreate inflates the overlay, adds it through WindowManager and
 * wires the click and touch handlers. onStartCommand publishes the static instance and application
 * context, reads the video id, initializes the player and starts VideoLoadTask. That task waits in
 * the background on the thumbnail and oEmbed fetches, which fill static fields, records the video
 * through VideoDatabase, then builds the notification on the main thread. One shared layoutParams
 * object carries the window's position and size for dragging, shrinking, restoring and fullscreen,
 * with sizeState, expandedWidth and expandedHeight linking the shrink and restore paths.
 */
package com.fensano.floatingplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fensano.floatingplayer.tasks.ThumbnailFetchTask;
import com.fensano.floatingplayer.tasks.TitleFetchTask;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatServis extends Service implements View.OnClickListener, View.OnTouchListener {

    /**
     * Root of the overlay window; every updateViewLayout call in this class targets it, and
     * onDestroy removes it from the WindowManager.
     */
    private View floatView;
    private WindowManager windowManager;
    /**
     * The one params object shared by the drag handlers, the size toggle and the fullscreen
     * listener, so a change made by one is carried into the next update made by any other.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Window position captured at ACTION_DOWN; on ACTION_MOVE the finger's raw displacement is
     * added to it, e.g. start x 100, down at raw x 300, move to raw x 340 gives x 140.
     */
    int touchStartX, touchStartY;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; the player-layout handler also compares
     * them with the ACTION_UP point to tell a tap from a drag.
     */
    float touchRawX, touchRawY;

    //Statik erişim için uygulama context'i
    static Context appContext;

    //Aktivitelerden servisi durdurmak için servise erişecek static instance.
    static FloatServis instance;

    //Uygulamadan gelen YouTube Video ID'sini depolayacak değişken
    public String videoId;

    //Video başlığı ve yükleyen kanal adı
    public static String videoTitle, videoAuthor;

    //Ekranın açılıp kapanma yayınlarını dinleyen Broadcast Receiver
    BroadcastReceiver screenReceiver;

    //Video thumbnail'ini depolayacağımız değiken
    static Bitmap thumbnail;
    /**
     * JPEG form of thumbnail that is passed to the database; it stays null when no thumbnail was
     * downloaded or when the oEmbed step threw before compression.
     */
    static byte[] thumbnailBytes;

    //Veritabanında kayıtlı videolar
    ArrayList<HashMap<String, String>> videoList;

    //Bildirim layout'ları
    static RemoteViews collapsedView;
    /**
     * Both notification layouts are inflated again on each showNotification call, and only
     * collapsedView is set as the notification content.
     */
    static RemoteViews expandedView;

    /**
     * The last notification built, which is also handed to startForeground.
     */
    static Notification notification;
    /**
     * Assigned only in showNotification, so it is null until the first notification has been
     * posted; the close button calls cancelAll on it.
     */
    NotificationManager notificationManager;

    //Arka'ya ve ilerlemeye basıldığında saniyeyi aktarmak için
    float currentSecond;

    //Pencere tipi ve ekran boyutları
    int layoutType;
    /**
     * Measured once in onCreate; the drag handlers declare locals with these names, re-read on
     * every event, and those locals shadow these fields.
     */
    int screenWidth, screenHeight;
    /**
     * True when entering fullscreen had to request landscape; on exit, portrait is requested only
     * in that case.
     */
    boolean rotated;

    //Sürüklerken alt sınırı hesaplamak için ana Frame Layout
    FrameLayout frameLayout;

    //Boyut durumu: 0 normal, 2 küçültülmüş
    int sizeState = 0;

    /**
     * Drag handle in normal size; it is hidden in small size and during fullscreen.
     */
    LinearLayout controllerBar;

    //Geri Butonu
    ImageView backIcon;
    /**
     * The click listener sits on this layout, not on backIcon, so onClick matches the layout's id.
     */
    RelativeLayout backLayout;

    //İleri Butonu
    ImageView nextIcon;
    /**
     * Clickable area for the forward seek; hidden in small size and forced visible while in
     * fullscreen.
     */
    RelativeLayout nextLayout;
    //Tam ekrandan önce ileri/geri butonları görünüyor muydu?
    boolean nextWasShown = true;

    //Repeat Butonu
    ImageView repeatButton;
    //Açık mı kapalı mı?
    Boolean repeatEnabled = false;


    //Youtube Player
    static YouTubePlayerView playerView;
    /**
     * Assigned only in onReady, after loadVideo; until the first onReady it is null, and the seek
     * buttons catch the resulting exception.
     */
    static YouTubePlayer youTubePlayer;

    //Player Layout
    RelativeLayout playerLayout;

    //Küçültmeden önceki normal boyutlar
    int expandedWidth = 0;
    /**
     * Recorded on the first shrink only, while expandedHeight is still 0, so a later change in the
     * full-size window is not re-measured; both restore paths reapply these values.
     */
    int expandedHeight = 0;

    //Full screen den geri gelindiğinde eski boyutlara erişmek için kayıt değişkenleri.
    int savedWidth, savedHeight;

    /**
     * Returns null until onStartCommand has run once, because that is where appContext is set.
     */
    public static Context getAppContext() {
        return FloatServis.appContext;
    }

    // convert from byte array to bitmap
    public static Bitmap decodeThumbnail(byte[] data){
        // data must not be null, since its length is read; BitmapFactory returns null for bytes it
        // cannot decode.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    //Intent'ten video ID'sini alıp player'ı başlatıyoruz.
    private void readVideoId(Intent intent) {
        // Without extras, videoId keeps its earlier value (null on a first start), and initPlayer
        // still runs.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            videoId = extras.getString("VIDEO_ID");
        }
        // The id is read again only when onReady fires, so the player loads whatever videoId holds
        // at that moment.
        initPlayer();
    }

    //Video başlığını alıp videoyu veritabanına kaydediyoruz
    public static void loadVideoInfo(String videoId){
        // Blocks the calling thread until the oEmbed request finishes, because get() waits on the
        // task; called from doInBackground, so the wait stays off the main thread.
        AsyncTask<String, Void, String> titleTask;
        try {
            // Asks the oEmbed endpoint for JSON about the watch URL built from the id, which is
            // appended without encoding.
            titleTask = new TitleFetchTask("https://www.youtube.com/oembed?url=http://www.youtu.be/watch?v=" +
                    videoId + "&format=json").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            String response = titleTask.get();
            JSONObject json = new JSONObject(response);
            // Overwrites the title set by fetchVideoData; the insert below is in the same try, so
            // any exception here means no row is written.
            videoTitle = json.getString("title");
            // Uses the static appContext, which onStartCommand sets before this task starts.
            VideoDatabase database = new VideoDatabase(appContext);
            // Saves whatever thumbnailBytes currently holds; null if the thumbnail fetch failed.
            database.insertVideo(videoId, videoTitle, thumbnailBytes);
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (ExecutionException e) {
            e.printStackTrace();
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Bitmap'i veritabanına kaydetmek için JPEG olarak sıkıştırıp byte array'e çeviriyoruz.
    public static byte[] compressBitmap(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 50 on the 0 to 100 JPEG scale; the whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        return stream.toByteArray();
    }


    //Bildirim kısmında video başlığını ve thumbnail kısmını göstermek ve veritabanına kaydetmek için
    public static void fetchVideoData(String videoId){
        // Both fetches block on get(); any listed exception is only printed, leaving the static
        // fields empty rather than with the previous video's values.
        thumbnail = null; thumbnailBytes = null; videoTitle = null; videoAuthor = null;
        AsyncTask<Void, Void, Bitmap> thumbnailTask;
        // get video thumbnail, video title and author
        try {
            //Videonun thumbnail'ini indiriyoruz.
            thumbnailTask = new ThumbnailFetchTask("https://i.ytimg.com/vi/"+videoId+"/mqdefault.jpg").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The thumbnail is awaited before the title request is even created, so the two
            // downloads run one after the other, not in parallel.
            thumbnail = thumbnailTask.get();
            AsyncTask<String, Void, String> titleTask;
            //oEmbed ile başlık ve yükleyen bilgisini alıyoruz.
            titleTask = new TitleFetchTask("https://www.youtube.com/oembed?url=http://www.youtu.be/watch?v="
                    +videoId+"&format=json").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            String response = titleTask.get();
            //Response'u Json'a dönüştürüp "title" ve "author_name" değerlerini değişkenlerimize(videoTitle, videoAuthor) atadık.
            JSONObject json = new JSONObject(response);
            // getString throws JSONException if a key is missing; compression below is then
            // skipped, and thumbnailBytes stays null even though thumbnail was downloaded.
            videoTitle = json.getString("title");
            videoAuthor = json.getString("author_name");

            if (thumbnail != null) thumbnailBytes = compressBitmap(thumbnail);
            Log.d("params", "5");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Initialization is asynchronous: the listener is attached once the player exists, then
     * onReady loads videoId from second 0 and only after that publishes the player in
     * youTubePlayer.
     */
    public void initPlayer() {
        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer player) {
                player.addListener(new AbstractYouTubePlayerListener() {

                    /*Burada onCurrentSecond methodu videonun bulunduğu saniyeyi kaydedecek, backIcon veya nextIcon
                    * dokunulduğunda videoyu 10 saniye ileri ve geri almak için gerekli*/
                    @Override
                    public void onCurrentSecond(float second) {
                        // Kept current so the seek buttons can jump ten seconds relative to it.
                        currentSecond = second;
                    }

                    @Override
                    public void onReady() {
                        //youtube_player_view'a seçmiş olduğumuz videoId'de ki videoyu yükle 0 saniyeden başla.
                        player.loadVideo(videoId, 0.0F);
                        youTubePlayer = player;
                    }

                    /*State değişiminde tekrar ayarına göre oynatıyor ya da duraklatıyoruz.*/
                    @Override
                    public void onStateChange(PlayerConstants.PlayerState state) {
                        super.onStateChange(state);
                        // When the video has ended it replays if repeat is on, otherwise it stays
                        // paused.
                        if(state == PlayerConstants.PlayerState.ENDED)
                        {
                            if(repeatEnabled){
                                player.play();
                            }else{
                                player.pause();
                            }
                        }
                    }
                });
            }
        }, true);

    }

    /**
     * Called by ServisDurdurma through the static instance; stopSelf leads to onDestroy, which
     * removes the overlay and unregisters the screen receiver.
     */
    public void stopAll() {
        stopForeground(true);
        playerView.release();
        stopSelf();
        stopService(new Intent(FloatServis.this, FloatServis.class));
    }

    /**
     * Visible only in normal size; it is hidden on shrinking and shown again on restore.
     */
    ImageView appOpenIcon;

    /**
     * The fetches and the database work run in the background step, so their network waits stay
     * off the main thread; the notification follows in onPostExecute.
     */
    private class VideoLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            //Bildirim çubuğunda gösterilecek thumbnail, videoAuthor, videoTitle verilerini alıyoruz.
            fetchVideoData(videoId);
            // doInBackground ignores its params and reads the videoId field instead.
            VideoDatabase database = new VideoDatabase(getApplicationContext());
            videoList = database.getAllVideos();
            Log.d("video_sayi", String.valueOf(videoList.size()));
            // The count is taken before this video is inserted; with 101 rows, one is removed and
            // the insert brings the total back to 101, so the stored count can settle one above
            // 100.
            if (videoList.size() > 100) {
                database.removeFirstVideo();
            }
            // Makes a second oEmbed request for the title before inserting the row.
            loadVideoInfo(videoId);
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after both fetches have returned, whether or not they
            // succeeded, so the notification can carry null text and a null bitmap.
            showNotification();
        }

        @Override
        protected void onPreExecute() { }
        @Override
        protected void onProgressUpdate(Void... s) { }
    }

    public void showNotification(){
        expandedView = new RemoteViews(getPackageName(), R.layout.bildirim_buyuk);
        collapsedView = new RemoteViews(getPackageName(), R.layout.bildirim_kucuk);
        // Title and author come from this video's fetch; either prints as "null" if it failed.
        collapsedView.setTextViewText(R.id.author, videoTitle+"\nAuthor: "+videoAuthor);
        collapsedView.setImageViewBitmap(R.id.thumbnail, thumbnail);
        // Tapping the stop button opens ServisDurdurma, which stops this service; the request code
        // comes from the current time, truncated to int.
        Intent i = new Intent(this, ServisDurdurma.class);
        @SuppressLint("WrongConstant")
        PendingIntent pendingSwitchIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), i, 0);
        collapsedView.setOnClickPendingIntent(R.id.servis_durdur, pendingSwitchIntent);

        // From Android O a notification needs a channel; creating it again with the same id does
        // not add a second one, and sound and vibration are switched off on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("91111", "channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            // This id string must match the one given to NotificationChannel above, or the
            // notification is not shown on O and later.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, String.valueOf(91111));
            notificationBuilder.setContent(collapsedView);
            notificationBuilder.setSmallIcon(R.drawable.status_bar);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.status_bar));
            notification = notificationBuilder.build();
            notificationManager.notify(91111, notification);
            // startForeground reuses the notify id, so the same notification marks the service as
            // foreground.
            startForeground(91111, notification);


        } else {
            // Before O no channel exists, so the builder without a channel id is used, with a
            // different notification id.
            NotificationCompat.Builder notification_miniplayer = new NotificationCompat.Builder(FloatServis.this);
            notification_miniplayer.setSmallIcon(R.drawable.status_bar);
            notification_miniplayer.setContent(collapsedView);
            notification_miniplayer.setAutoCancel(false);

            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notification = notification_miniplayer.build();
            notificationManager.notify(987664, notification);
            startForeground(987664, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onClick(View view) {

        // The seek cases match the layout ids because the click listeners were set on nextLayout
        // and backLayout.
        switch (view.getId()) {
            case R.id.boyut_degis:
                switch (sizeState) {
                    case 0:
                        if(expandedHeight==0) {
                            expandedWidth = floatView.getWidth();
                            expandedHeight = floatView.getHeight();
                        }
                            // Small size is a fixed 500 by 270 pixels; playerLayout, shown above
                            // the other views, then receives the taps and drags.
                            layoutParams.height = 270;
                            layoutParams.width = 500;

                        appOpenIcon.setVisibility(View.GONE);
                        repeatButton.setVisibility(View.GONE);
                        nextLayout.setVisibility(View.GONE);
                        backLayout.setVisibility(View.GONE);
                        playerLayout.setVisibility(View.VISIBLE);
                        windowManager.updateViewLayout(floatView, layoutParams);
                        controllerBar.setVisibility(View.GONE);
                        break;
                    case 2:

                        // Restoring shifts the window left and up by half the full size unless a
                        // coordinate is 0, e.g. x 600 with expandedWidth 800 gives 200, while x 0
                        // stays 0.
                        if (layoutParams.x != 0) {
                            layoutParams.x = layoutParams.x - expandedWidth / 2;
                        }
                        if (layoutParams.y != 0) {
                            layoutParams.y = layoutParams.y - expandedHeight / 2;
                        }
                        controllerBar.setVisibility(View.VISIBLE);
                        repeatButton.setVisibility(View.VISIBLE);
                        nextLayout.setVisibility(View.VISIBLE);
                        backLayout.setVisibility(View.VISIBLE);
                        layoutParams.height = expandedHeight;
                        layoutParams.width = expandedWidth;
                        windowManager.updateViewLayout(floatView, layoutParams);

                        appOpenIcon.setVisibility(View.VISIBLE);
                        playerLayout.setVisibility(View.GONE);
                        sizeState = 0;
                        // return rather than break skips the sizeState = 2 assignment after the
                        // inner switch.
                        return;
                    case 1:
                        layoutParams.height = (expandedHeight+controllerBar.getHeight())/3+25;
                        layoutParams.width = expandedWidth/3;
                        windowManager.updateViewLayout(floatView, layoutParams);

                        appOpenIcon.setVisibility(View.GONE);
                        repeatButton.setVisibility(View.GONE);
                        nextLayout.setVisibility(View.GONE);
                        backLayout.setVisibility(View.GONE);
                        break;
                }
                // Set after a shrink, so the next press of the size button restores.
                sizeState = 2;
                break;

            case R.id.next_current:
                try {
                    // Jumps ten seconds past the last reported position; any exception, such as
                    // one from a player that is not ready yet, is absorbed.
                    youTubePlayer.seekTo(currentSecond + 10);
                }catch (Exception e){}
                nextIcon.setBackgroundResource(R.drawable.next_current_white);
                nextLayout.setBackgroundColor(Color.parseColor("#40FF0000"));
                // The Handler, created on the main thread, posts the highlight reset 250 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        nextIcon.setBackgroundResource(0);
                        nextLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 250);
                break;
            case R.id.back_current:
                try {
                    // Nothing clamps at zero: at 4 seconds the requested position is -6, and it is
                    // passed to the player as is.
                    youTubePlayer.seekTo(currentSecond - 10);
                } catch (Exception e){}
                backIcon.setBackgroundResource(R.drawable.back_current_white);
                backLayout.setBackgroundColor(Color.parseColor("#40FF0000"));
                new Handler().postDelayed(new Runnable(){
                    public void run(){
                        backIcon.setBackgroundResource(0);
                        backLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, 250);
                break;

            case R.id.close_button_expanded:
                // Same shutdown as stopAll, preceded by cancelling all of this app's
                // notifications.
                notificationManager.cancelAll();
                stopForeground(true);
                playerView.release();
                stopSelf();
                stopService(new Intent(FloatServis.this, FloatServis.class));
                break;

            case R.id.repeat:
                // Only the flag and the icon change here; the flag is read when playback reaches
                // ENDED.
                if (!repeatEnabled) {
                    Toast.makeText(FloatServis.getAppContext(), "Repeat Active!", Toast.LENGTH_SHORT).show();
                    repeatEnabled = true;
                    repeatButton.setBackgroundResource(R.drawable.repeat_icon_1);
                } else {
                    Toast.makeText(FloatServis.getAppContext(), "Repeat Disable!", Toast.LENGTH_SHORT).show();
                    repeatEnabled = false;
                    repeatButton.setBackgroundResource(R.drawable.repeat_icon);
                }
                break;

            case R.id.app_open_icon:
                Intent i = new Intent(this, MainActivity.class);
                // NEW_TASK is required to start an activity from a service; together with it,
                // CLEAR_TASK clears any existing task of the activity first.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                break;
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // service does.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, intentFilter);


        // Inflated without a parent because it becomes the root of its own window.
        floatView = LayoutInflater.from(this).inflate(R.layout.float_servis, null);


        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY is required for overlays from Android O; older versions use
        // TYPE_PHONE.
        layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // With TOP and LEFT gravity, x and y are offsets from the top-left corner, which the drag
        // clamps assume.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.addView(this.floatView, layoutParams);

        //Componentler
        ImageView closeBtn = floatView.findViewById(R.id.close_button_expanded);
        appOpenIcon = floatView.findViewById(R.id.app_open_icon);

        nextIcon = floatView.findViewById(R.id.next_current_icon);
        backIcon = floatView.findViewById(R.id.back_current_icon);

        repeatButton = floatView.findViewById(R.id.repeat);
        ImageView boyutDegis = floatView.findViewById(R.id.boyut_degis);

        nextLayout = floatView.findViewById(R.id.next_current);
        backLayout = floatView.findViewById(R.id.back_current);

        frameLayout = floatView.findViewById(R.id.ana_frame_layout);

        controllerBar = floatView.findViewById(R.id.controller_bar);
        closeBtn.setOnClickListener(this);
        boyutDegis.setOnClickListener(this);
        appOpenIcon.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        nextLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);


        playerLayout = floatView.findViewById(R.id.player_view_floating_layout);
        // Static so that FullScreenBackActivity can make the player leave fullscreen.
        playerView = floatView.findViewById(R.id.youtube_player_view);

        //Ekran boyutunu öğrenmek için
        Display disp = windowManager.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        controllerBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Re-read on each event so the clamps follow rotation.
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = layoutParams.x;
                        touchStartY = layoutParams.y;
                        touchRawX = motionEvent.getRawX();
                        touchRawY = motionEvent.getRawY();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // The right edge is clamped by the player view's width, not the whole
                        // window's: on a screen 1080 wide with a player 800 wide, x is capped at
                        // 280.
                        layoutParams.x = touchStartX + (int)(motionEvent.getRawX() - touchRawX);


                        if (layoutParams.x < 0) {
                            layoutParams.x = 0;
                        } else if (layoutParams.x + playerView.getWidth() > screenWidth) {
                            layoutParams.x = screenWidth - playerView.getWidth();
                        }

                        layoutParams.y = touchStartY + (int)(motionEvent.getRawY() - touchRawY);

                        if(layoutParams.y < 0) {
                            layoutParams.y = 0;
                        }else if (layoutParams.y + frameLayout.getHeight() + 20  > screenHeight) {
                            // Keeps a 20 pixel margin below the frame layout: on a screen 1920
                            // high with a frame 600 high, y is capped at 1300.
                            layoutParams.y = screenHeight - frameLayout.getHeight() - 20;
                        }

                        windowManager.updateViewLayout(floatView, layoutParams);
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Consuming ACTION_UP as well keeps the bar's whole gesture inside this
                        // handler.
                        return true;
                }
                return false;
            }
        });

        //Küçük moddaki player katmanı diğer görünümlerin üstünde kalsın
        playerLayout.setZ(9999);


        // Drags the window in small size with the same clamps as the controller bar handler, and
        // restores full size on a tap.
        playerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = layoutParams.x;
                        touchStartY = layoutParams.y;
                        touchRawX = motionEvent.getRawX();
                        touchRawY = motionEvent.getRawY();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        layoutParams.x = touchStartX + (int)(motionEvent.getRawX() - touchRawX);
                        if (layoutParams.x < 0) {
                            layoutParams.x = 0;
                        } else if (layoutParams.x + playerView.getWidth() > screenWidth) {
                            layoutParams.x = screenWidth - playerView.getWidth();
                        }

                        layoutParams.y = touchStartY + (int)(motionEvent.getRawY() - touchRawY);

                        if(layoutParams.y < 0) {
                            layoutParams.y = 0;
                        }else if (layoutParams.y + frameLayout.getHeight() + 20  > screenHeight) {
                            layoutParams.y = screenHeight - frameLayout.getHeight() - 20;
                        }

                        windowManager.updateViewLayout(floatView, layoutParams);
                        return true;

                    // A tap requires exactly the raw coordinates of ACTION_DOWN; a one pixel shift
                    // counts as a drag, and the window stays small.
                    case MotionEvent.ACTION_UP:
                        //Hareket olmadan dokunulduysa normal boyuta dönüyoruz
                        if (touchRawX == motionEvent.getRawX() && touchRawY == motionEvent.getRawY()) {
                            // Must stay in step with the restore in onClick, which applies the
                            // same shifts, sizes and visibility.
                            if (layoutParams.x != 0)
                                layoutParams.x = layoutParams.x - expandedWidth / 2;
                            if (layoutParams.y != 0)
                                layoutParams.y = layoutParams.y - expandedHeight / 2;

                            controllerBar.setVisibility(View.VISIBLE);
                            repeatButton.setVisibility(View.VISIBLE);
                            nextLayout.setVisibility(View.VISIBLE);
                            backLayout.setVisibility(View.VISIBLE);
                            layoutParams.height = expandedHeight;
                            layoutParams.width = expandedWidth;
                            windowManager.updateViewLayout(floatView, layoutParams);

                            appOpenIcon.setVisibility(View.VISIBLE);
                            playerLayout.setVisibility(View.GONE);

                            sizeState = 0;
                        }
                        return true;
                }
                return false;
            }
        });

        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener(){
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // The activity starts 500 ms later, and it turns a back press or leaving it into
                // an exit from fullscreen.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent fullScreenIntent = new Intent(FloatServis.this.getApplicationContext(), FullScreenBackActivity.class);
                        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(fullScreenIntent);
                    }
                }, 500);

                // Saved before both layouts are forced visible, so that exit can put back the
                // earlier state.
                if (nextLayout.isShown()) {
                    nextWasShown = true;
                } else {
                    nextWasShown = false;
                }
                nextLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.VISIBLE);
                // Size before fullscreen, restored on exit.
                savedWidth = floatView.getWidth();
                savedHeight = floatView.getHeight();
                Log.d("wdparamswidth", String.valueOf(layoutParams.width));
                controllerBar.setVisibility(View.GONE);
                int rotatedHeight = getResources().getDisplayMetrics().heightPixels;
                int rotatedWidth = getResources().getDisplayMetrics().widthPixels;
                // In portrait, landscape is requested first and width and height are swapped, e.g.
                // metrics of 1080 by 1920 give a window 1920 wide and 1080 high; the update below
                // applies the size.
                if (rotatedWidth < rotatedHeight) {
                    rotated = true;
                    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    windowManager.updateViewLayout(floatView, layoutParams);
                    layoutParams.height = rotatedWidth;
                    layoutParams.width = rotatedHeight;
                }else{
                    rotated = false;
                    layoutParams.height = rotatedHeight;
                    layoutParams.width = rotatedWidth;
                }

                layoutParams.gravity = Gravity.TOP| Gravity.LEFT;
                windowManager.updateViewLayout(floatView, layoutParams);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                // Closes the helper activity through its static instance before the window is
                // restored.
                FullScreenBackActivity.instance.finish();
                controllerBar.setVisibility(View.VISIBLE);
                if(rotated){
                    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
                int visibility;
                if (nextWasShown) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.GONE;
                }
                nextLayout.setVisibility(visibility);
                backLayout.setVisibility(visibility);
                layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
                // The window returns at offset 50, 50 with the saved size, not at its position
                // before fullscreen.
                layoutParams.x = 50;
                layoutParams.y = 50;
                layoutParams.width = savedWidth;
                layoutParams.height = savedHeight;
                windowManager.updateViewLayout(floatView, layoutParams);
                Log.d("wdparamswidth",String.valueOf(layoutParams.width));
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay and unregisters the receiver that onCreate added.
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
        unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set on every start command, before anything reads them, including the task below.
        instance = this;
        appContext = getApplicationContext();
        readVideoId(intent);
        // execute() uses the serial executor, while the fetches inside start on
        // THREAD_POOL_EXECUTOR, so waiting on them in doInBackground does not wait on the task's
        // own thread.
        new VideoLoadTask().execute(videoId);
        // The system does not recreate the service after killing it; a new start intent is needed.
        return Service.START_NOT_STICKY;
    }


    /**
     * Moves the window by the raw finger displacement with no edge clamping, unlike the two inline
     * handlers in onCreate.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = layoutParams.x;
                touchStartY = layoutParams.y;
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                return true;

            case MotionEvent.ACTION_MOVE:
                layoutParams.x = touchStartX + (int)(event.getRawX() - touchRawX);
                layoutParams.y = touchStartY + (int)(event.getRawY() - touchRawY);
                windowManager.updateViewLayout(floatView, layoutParams);
                return true;

            case MotionEvent.ACTION_UP:
                return true;
        }
        return false;
    }
}
