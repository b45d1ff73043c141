/*
 * Shows a full-screen lock view over other apps through WindowManager, as a started service.
 * onStartCommand checks the ISLOCK flag, builds window parameters and inflates the view, then
 * attaches it, either at once or after a permission screen and an event from ProStatusManager. On
 * attach, initLockViews reads SharedPreferences to set the theme, labels, photo and masked key
 * images. It also wires the ten shape keys into imgPass, which builds a four-digit code that
 * verifyPassword checks. hideOverlay removes the view, stops the time updater and clock thread,
 * and stops the service; a matching code, a backward swipe with the password off, a ringing or
 * active call, and onDestroy all lead there.
 */
package com.synetro.photokeypadlock.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;
import com.synetro.photokeypadlock.R;
import com.synetro.photokeypadlock.lock.PermissionActivity;

import unnamed.ProStatusManager;
import unnamed.PrefsStore;
import unnamed.SchedulerProvider;
import unnamed.ResultCallback;
import unnamed.TimeDateUpdater;
import unnamed.AdRequest;

public class LockscreenViewService extends Service implements View.OnClickListener{
    private Context context = null;
    private LayoutInflater inflater = null;
    private WindowManager windowManager=null;
    private WindowManager.LayoutParams params = null;
    private View mView = null;
    private ImageView mImg = null;
    /**
     * Set from ProStatusManager's isPro in setupWindowParams on every start; it picks which window
     * flags the overlay gets.
     */
    private boolean hasOverlayToken = false;
    /**
     * Read only in setupWindowParams, together with hasOverlayToken, to choose the status bar flag
     * on Lollipop and later.
     */
    private boolean canBeTouched = false;
    /**
     * stopSelf(startId) stops the service only if no newer start arrived, so a start that comes
     * after this one keeps the service running.
     */
    int mLastStartId=0;// startId passed to stopSelf

    /**
     * Recreated on every start command; its handleMessage just defers to Handler.
     */
    private LockHandler mHandler=null;
    /**
     * Registered for call state in onCreate and unregistered in onDestroy, so calls can remove the
     * overlay for as long as the service lives.
     */
    private CallStateListener callStateListener = new CallStateListener();

    private class LockHandler extends Handler{
        private LockHandler(){

        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Decides whether the two ad views load an ad or are hidden; when there is no active network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // PrefsStore must be initialised here, because isLockEnabled reads it on every start
        // command.
        PrefsStore.init(context);
        TelephonyManager phoneManager = (TelephonyManager)this.getSystemService(Service.TELEPHONY_SERVICE);
        phoneManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Assigned only in initLockViews; flipToPreviousPage, applyPassShape and verifyPassword read
     * it, so they rely on the view having been attached first.
     */
    SharedPreferences prefs;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler = new LockHandler();
        mLastStartId = startId;
        if(isLockEnabled()){ //检查是否开启锁屏功能
            // A repeated start command removes the old overlay and clears all window state first.
            // Otherwise a second copy of the lock view would be stacked on the first.
            // A view still waiting for overlay permission was never added, so it is not removed.
            if(windowManager!=null){ //清空一切
                if(mView !=null && isOverlayAttached()){
                    windowManager.removeView(mView); //如果windowManager还存在则移除之前添加的view
                    timeDateUpdater.stop();
                    clock.interrupt();
                }
                windowManager=null;
                params = null;
                inflater = null;
                mView = null;
            }
            // The order matters: params and mView must exist before checkOverlayPermission,
            // because attachOverlayView does nothing while either is null.
            setupWindowParams();
            inflateOverlayView();
            checkOverlayPermission();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so the
        // lock returns only with a new start command.
        return START_NOT_STICKY;
    }


    LinearLayout passwordLayout;

    /**
     * A horizontal travel of more than 50 px counts as a fling. For example, a press at x=300
     * lifted at x=220 gives 80, a swipe to the left. pageState starts at 1 and swipeGuard at 0, so
     * the first accepted fling is a right swipe, which flips back. After that the two flags let
     * each direction through once before the other. Returning true marks the fling handled.
     */
    GestureDetector.SimpleOnGestureListener simpleOnGestureListener
            = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(e1.getX() - e2.getX() > 50 ){
                //Next page
                if(pageState==0){  //   when move to next page

                    flipToNextPage();
                    pageState = 1;
                    swipeGuard = 0;
                }
            }else if(e2.getX() - e1.getX() > 50 ){
                if(swipeGuard==0){
                    //Previous page
                    flipToPreviousPage();
                    pageState = 0;
                    swipeGuard = 1;
                }

            }
            return true;
        }
    };       // object for gesture


    private void initLockViews(){
        // Each ad view loads a request only when a network is up; otherwise it is set to GONE so
        // it takes no space.
        AdView mAdView = (AdView) mView.findViewById(R.id.adView);
        if (isNetworkAvailable()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        AdView mAdView1 = (AdView) mView.findViewById(R.id.adView1);
        if (isNetworkAvailable()) {

             AdRequest adRequest = new AdRequest.Builder().build();
            mAdView1.loadAd(adRequest);
        } else {
            mAdView1.setVisibility(View.GONE);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loadKeyImages(keyImageIds);
        // PASS_SHAPE (default 1) picks one background for all ten shape keys; any value outside 1
        // to 10 leaves the backgrounds from the layout.
        switch(prefs.getInt("PASS_SHAPE", 1)){
            case 1: setViewsBackground(shapeViewIds, R.drawable.first_shape_bg); break;
            case 2: setViewsBackground(shapeViewIds, R.drawable.second_shape_bg); break;
            case 3: setViewsBackground(shapeViewIds, R.drawable.third_shape_bg); break;
            case 4: setViewsBackground(shapeViewIds, R.drawable.fourth_shape_bg); break;
            case 5: setViewsBackground(shapeViewIds, R.drawable.fifth_shape_bg); break;
            case 6: setViewsBackground(shapeViewIds, R.drawable.sixth_shape_bg); break;
            case 7: setViewsBackground(shapeViewIds, R.drawable.seventh_shape_bg); break;
            case 8: setViewsBackground(shapeViewIds, R.drawable.eight_shape_bg); break;
            case 9: setViewsBackground(shapeViewIds, R.drawable.ninth_shape_bg); break;
            case 10: setViewsBackground(shapeViewIds, R.drawable.tenth_shape_bg); break;
        }
        RelativeLayout rl = (RelativeLayout)mView.findViewById(R.id.action_bar_1);
        passwordLayout = (LinearLayout)mView.findViewById(R.id.password_container);
        animatedIcon = (ImageView)mView.findViewById(R.id.first_flipper_layout_animation);
        animatedIcon.setBackgroundResource(R.drawable.lock);
        // The lock drawable is an AnimationDrawable, and it plays only after start is called on
        // it.
        AnimationDrawable lock = (AnimationDrawable)animatedIcon.getBackground();
        lock.start();

        RelativeLayout bl = (RelativeLayout) mView.findViewById(R.id.actionBar);
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this listener. The
        // ACTION_UP that follows flips back one page, and that can unlock when the password is
        // off.
        bl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               switch(event.getAction()){
                   case MotionEvent.ACTION_DOWN:
                       return true;

                    case MotionEvent.ACTION_UP:
                        flipToPreviousPage();
                        return true;

                   case MotionEvent.ACTION_MOVE:
                       touchX = (int)event.getX();
                       touchY = (int)event.getY();
                       return true;
                   case MotionEvent.ACTION_OUTSIDE:
                       return true;
                   case MotionEvent.ACTION_CANCEL:
                       return true;
                }
                return false;
            }
        });



        // Loaded once per attach and set on the flipper before each flip, so a forward and a
        // backward flip slide in opposite directions.
        nextInAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        nextOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        prevInAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        prevOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);

        timeView = (TextView)mView.findViewById(R.id.timelabel);
        dateView = (TextView) mView.findViewById(R.id.datelabel);
        nameView = (TextView) mView.findViewById(R.id.namelabel);

        pageFlipper = (ViewFlipper) mView.findViewById(R.id.flipper);


        // Opens on the second child, which matches pageState's starting value of 1.
        pageFlipper.setDisplayedChild(1);



        passDot1 = (TextView)mView.findViewById(R.id.passwordDot_1);
        passDot2 = (TextView)mView.findViewById(R.id.passwordDot_2);
        passDot3 = (TextView)mView.findViewById(R.id.passwordDot_3);
        passDot4 = (TextView)mView.findViewById(R.id.passwordDot_4);

        // CHK_THEME stores a drawable resource id directly, with theme_sky as the default.
        rl.setBackgroundResource(prefs.getInt("CHK_THEME", R.drawable.theme_sky));
        /**
         * Set view by values from preferences.
         */
        int enableTime = prefs.getInt("CHK_ENABLE_TIME", 1);
        // Each CHK_ENABLE_* flag shows its label only when it equals 1, which is also the default;
        // any other value hides it with GONE.
        if(enableTime==1)
            timeView.setVisibility(View.VISIBLE);
        else
            timeView.setVisibility(View.GONE);
        timeView.setTextColor(prefs.getInt("SET_TIME_COLOR", Color.WHITE));
        // Both typefaces read the SET_TIME_FONT key; they differ only in the asset file used when
        // the key is absent.
        dateTypeface = Typeface.createFromAsset(getAssets(),
                prefs.getString("SET_TIME_FONT", "roboto.TTF"));
        timeTypeface = Typeface.createFromAsset(getAssets(),
                prefs.getString("SET_TIME_FONT", "lato.ttf"));
        timeView.setTypeface(timeTypeface);

        int enableDate = prefs.getInt("CHK_ENABLE_DATE", 1);
        if(enableDate==1)
            dateView.setVisibility(View.VISIBLE);
        else
            dateView.setVisibility(View.GONE);
        dateView.setTextColor(prefs.getInt("SET_DATE_COLOR", Color.WHITE));
        dateView.setTypeface(dateTypeface);

        int enableName = prefs.getInt("CHK_ENABLE_NAME", 1);
        if(enableName==1)
            nameView.setVisibility(View.VISIBLE);
        else
            nameView.setVisibility(View.GONE);
        nameView.setText(prefs.getString("SET_NAME", "Name"));
        nameView.setTextColor(prefs.getInt("SET_NAME_COLOR", Color.WHITE));
        nameView.setTypeface(timeTypeface);

        // Screens classed as large or xlarge get a 120 sp time label, since setTextSize(float)
        // takes scaled pixels.
        if(isLargeScreen(this)){  // if device is large screen (ex tablet)
            timeView.setTextSize(120f);
        }


        /**
         *  Set Passwords feature
         */
        int enablePassword = prefs.getInt("CHK_ENABLE_PWD", 0);
        // CHK_ENABLE_PWD defaults to 0, so the dot row stays hidden unless the password feature
        // was turned on.
        if(enablePassword==1)
            passwordLayout.setVisibility(View.VISIBLE);
        else
            passwordLayout.setVisibility(View.GONE);



        // Both are started on every attach, and both removal paths (hideOverlay and the reset in
        // onStartCommand) stop the updater and interrupt the thread.
        timeDateUpdater = new TimeDateUpdater(timeView, dateView);
        timeDateUpdater.start();
        ClockTickRunnable clockTickRunnable = new ClockTickRunnable();
        clock = new Thread(clockTickRunnable);
        clock.start();  // Start clock

        // The photo is sized to two thirds of the stored screen size. For example, 1080 x 1920
        // gives 720 x 1280, and missing keys give 0 x 0.
        int screenWidth = prefs.getInt("width", 0);
        int screenHeight = prefs.getInt("height", 0);
        photoView = (ImageView) mView.findViewById(R.id.photoView);
        photoView.getLayoutParams().width = (int)(screenWidth/1.5);
        photoView.getLayoutParams().height = (int)(screenHeight/1.5);

        // SET_PHOTO holds a Base64-encoded image; without it the bundled drawable is shown
        // instead.
        if(prefs.getString("SET_PHOTO", null)!=null){
            Bitmap decodedBitmap = decodeBase64Bitmap(prefs.getString("SET_PHOTO", null));
            photoView.setImageBitmap(decodedBitmap);
        }else{
            photoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.girl));
        }

        // Cancel goes through the service's onClick into imgPass, which clears the code. Shape key
        // i sends the digit id at index i of keyImageIds, so the hexagon enters 0 and the
        // trapezium enters 9.
        mView.findViewById(R.id.cancel_button).setOnClickListener(this);
        mView.findViewById(R.id.pass_key_view_hex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.zero_number);
            }
        });

        mView.findViewById(R.id.pass_key_view_triagle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.one_number);
            }
        });

        mView.findViewById(R.id.pass_key_view_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.two_number);
            }
        });

        mView.findViewById(R.id.pass_key_view_parallelepiped).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.three_number);
            }
        });

        mView.findViewById(R.id.pass_key_view_parallelepiped_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.four_number);
            }
        });

        mView.findViewById(R.id.pass_key_view_rectangle_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.five_number);
            }
        });

        mView.findViewById(R.id.pass_key_view_rectangle_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.six_number);
            }
        });

        mView.findViewById(R.id.pass_key_view_rhommbus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.seven_number);
            }
        });

        mView.findViewById(R.id.pass_key_view_square).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.eight_number);
            }
        });

        mView.findViewById(R.id.pass_key_view_trapezium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPass(R.id.nine_number);
            }
        });

    }



    @Override
    public void onDestroy() {
        // hideOverlay runs first so a view still attached is removed; after that the call listener
        // is unregistered so it no longer calls into this service.
        hideOverlay();
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Last move position recorded by the action bar's touch listener.
     */
    private int touchX, touchY;


    /**
     * Android O and later need TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE.
     * FLAG_NOT_FOCUSABLE keeps key input away from the overlay while it still receives touches.
     * Only the branch where hasOverlayToken is false adds FLAG_SHOW_WHEN_LOCKED and
     * FLAG_DISMISS_KEYGUARD.
     */
    private void setupWindowParams() {
        int overlayType;
        hasOverlayToken = ProStatusManager.get(context).isPro();
        //从8.0后类型设计
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            overlayType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        if(hasOverlayToken) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }else{
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    overlayType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);
        }
        // These flags are added to the ones passed to the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (hasOverlayToken && canBeTouched)
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            else
                params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // onStartCommand nulls windowManager before calling here, so each start fetches it again.
        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
    }

    /**
     * Inflates only when mView is null. Because onStartCommand's reset nulls it, each start that
     * reaches here after a previous one gets a fresh view.
     */
    private void inflateOverlayView() {
        if (inflater == null) {
            inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        if (mView == null) {
            mView = inflater.inflate(R.layout.lockscreen, null);
        }
    }

    /**
     * Reads the ISLOCK flag from PrefsStore, which onCreate initialised.
     */
    private boolean isLockEnabled(){
        return  PrefsStore.getBoolean("ISLOCK");
    }

    /**
     * Before Android M there is no runtime overlay check, so the view is attached directly. On M
     * and later without the permission, PermissionActivity is started, which needs
     * FLAG_ACTIVITY_NEW_TASK when started from a service. Each result from purchaseObservable,
     * observed on the main scheduler, calls attachOverlayView whatever its value.
     */
    private void checkOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent i = new Intent(context, PermissionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                ProStatusManager.get(context).purchaseObservable().observeOn(SchedulerProvider.main())
                        .subscribe(new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                attachOverlayView();
                            }
                        });            } else {
                attachOverlayView();
            }
        }else {
            attachOverlayView();
        }
    }

    private void attachOverlayView() {
        // The guard makes a late call do nothing if hideOverlay or a new start has already nulled
        // these fields.
        if (windowManager != null && mView != null && params != null) {
            // Touches that no child view takes reach the root, where the gesture detector looks for
            // a fling. Keeping the whole touch lets it see the move and the lift after the press.
            final GestureDetector gestureDetector = new GestureDetector(context, simpleOnGestureListener);
            mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
            // initLockViews runs after addView and on every attach. It rebinds all views and
            // listeners and starts a new updater and clock thread each time; removing the view
            // stops them.
            windowManager.addView(mView, params);
            initLockViews();
        }
    }






    /**
     * The service is registered as click listener only on cancel_button, so this path always
     * clears the entered code.
     */
    @Override
    public void onClick(View v) {
        imgPass(v.getId());
    }

    /**
     * Returns true only when the view was actually removed. Nulling mView and windowManager makes
     * later calls return false, for example a call event followed by onDestroy. params and
     * inflater are left as they are.
     */
    private boolean hideOverlay() {
        if (windowManager != null && mView != null && isOverlayAttached()) {
            windowManager.removeView(mView); //如果windowManager还存在则移除已存在的悬浮view
            timeDateUpdater.stop();
            clock.interrupt();
            mView = null; //释放windowManager参数
            windowManager = null; //释放windowManager参数
            stopSelf(mLastStartId);//退出服务，如果mLastStartId和开启服务时的startId一样则关闭，否则不关闭
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isOverlayAttached() {
        return mView.isAttachedToWindow();
    }

    TextView timeView; TextView dateView; Typeface timeTypeface; Typeface dateTypeface;
    TimeDateUpdater timeDateUpdater;
    Thread clock;
    TextView passDot1;
    TextView passDot2;
    TextView passDot3;
    TextView passDot4;
    TextView nameView;
    /**
     * Sleeps in one-second steps until interrupted. An interrupt during sleep throws
     * InterruptedException, which clears the flag, so setting it again is what ends the loop.
     */
    class ClockTickRunnable implements Runnable{

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {

                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e){

                }
            }
        }
    }

    /**
     * Expects Base64 text in DEFAULT form; BitmapFactory returns null when the bytes are not an
     * image it can decode.
     */
    public static Bitmap decodeBase64Bitmap(String encodedStringBMP){
        byte[] decodedBytes = Base64.decode(encodedStringBMP, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    Animation nextInAnim, nextOutAnim;
    Animation prevInAnim, prevOutAnim;
    ViewFlipper pageFlipper;
    int pageState = 1;  // 0 - page1... 1 - page2...
    ImageView animatedIcon;
    ImageView photoView;
    /**
     * 0 lets a right fling flip back; it becomes 1 after that flip and returns to 0 after a left
     * fling.
     */
    int swipeGuard = 0;
    /**
     * With CHK_ENABLE_PWD at 0 there is no code to enter, so going back a page is itself the
     * unlock and removes the overlay.
     */
    private void flipToPreviousPage(){
        pageFlipper.setInAnimation(prevInAnim);
        pageFlipper.setOutAnimation(prevOutAnim);
        pageFlipper.showPrevious();
        if(prefs.getInt("CHK_ENABLE_PWD", 0) == 0)
            hideOverlay();
    }
    private void flipToNextPage(){
        pageFlipper.setInAnimation(nextInAnim);
        pageFlipper.setOutAnimation(nextOutAnim);
        pageFlipper.showNext();
    }

    /**
     * A ringing or off-hook state removes the overlay so the call screen can be used. Idle does
     * nothing, and this listener never shows the lock again.
     */
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber){
            super.onCallStateChanged(state, incomingNumber);
            switch(state){
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    hideOverlay();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    hideOverlay();
                    break;
            }
        }
    }



    /**
     * Digit image view Ids and shape key view Ids in lock page
     */
    int[] keyImageIds = {R.id.zero_number, R.id.one_number, R.id.two_number,
            R.id.three_number, R.id.four_number, R.id.five_number, R.id.six_number,
            R.id.seven_number, R.id.eight_number, R.id.nine_number};
    /**
     * Both arrays are in digit order: index i in each stands for digit i. loadKeyImages puts image
     * PASS_KEY i on keyImageIds[i], and shape key i enters digit i.
     */
    int[] shapeViewIds = {R.id.pass_key_view_hex, R.id.pass_key_view_triagle, R.id.pass_key_view_arrow,
            R.id.pass_key_view_parallelepiped, R.id.pass_key_view_parallelepiped_top,
            R.id.pass_key_view_rectangle_vertical, R.id.pass_key_view_rectangle_horizontal,
            R.id.pass_key_view_rhommbus, R.id.pass_key_view_square, R.id.pass_key_view_trapezium};
    // for lock password
    String enteredPassword = "";
    /**
     * Kept equal to the length of enteredPassword (0 to 4); the two are always reset together.
     */
    int digitCount = 0;



    /**
     * Only indices with a stored PASS_KEY image are masked and replaced; the others keep the image
     * from the layout.
     */
    public void loadKeyImages(int[] imageViewIds){
        for(int i = 0; i<imageViewIds.length; i++){
            ImageView keyImageView = (ImageView) mView.findViewById(imageViewIds[i]);
            if(prefs.getString("PASS_KEY"+ i, null)!=null){


                applyPassShape(keyImageView, decodeBase64Bitmap(prefs.getString("PASS_KEY" + i, null)));
            }
        }
    }

    /**
     * Each id must name a TextView, because of the cast.
     */
    public void setViewsBackground(int[] viewIDs, int resourceId){
        for(int i = 0; i<viewIDs.length; i++){
            TextView textView = (TextView) mView.findViewById(viewIDs[i]);
            textView.setBackgroundResource(resourceId);
        }
    }

    /**
     * A null bitmap, for example from data that could not be decoded, shows a toast and leaves the
     * view unchanged.
     */
    public void applyPassShape(ImageView passImageView, Bitmap keyBitmap){
        Bitmap mask = null;
        int resourceIDBg = 0;

        if(keyBitmap==null){
            Toast.makeText(this, "Please take image first", Toast.LENGTH_SHORT).show();
            return;
        }
        switch(prefs.getInt("PASS_SHAPE", 1)){
            case 1:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.first);
                resourceIDBg = R.drawable.first_shape_bg;break;
            case 2:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.second);
                resourceIDBg = R.drawable.second_shape_bg; break;
            case 3:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.third);
                resourceIDBg = R.drawable.third_shape_bg; break;
            case 4:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.fourth);
                resourceIDBg = R.drawable.fourth_shape_bg; break;
            case 5:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.fifth);
                resourceIDBg = R.drawable.fifth_shape_bg; break;
            case 6:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.sixth);
                resourceIDBg = R.drawable.sixth_shape_bg; break;
            case 7:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.seventh);
                resourceIDBg = R.drawable.seventh_shape_bg; break;
            case 8:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.eigth);
                resourceIDBg = R.drawable.eight_shape_bg; break;
            case 9:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.ninth);
                resourceIDBg = R.drawable.ninth_shape_bg; break;
            case 10:
                mask = BitmapFactory.decodeResource(getResources(), R.drawable.tenth);
                resourceIDBg = R.drawable.tenth_shape_bg; break;

        }


        // The key image is scaled without filtering to the mask's size so the two line up pixel
        // for pixel. DST_IN then keeps the photo only where the mask has alpha, scaled by that
        // alpha: a mask alpha of 0 gives a transparent pixel, and 255 keeps the photo's pixel.
        keyBitmap = Bitmap.createScaledBitmap(keyBitmap, mask.getWidth(), mask.getHeight(), false);
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(keyBitmap, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, mPaint);
        mPaint.setXfermode(null);

        passImageView.setImageBitmap(result);


        passImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        passImageView.setBackgroundResource(resourceIDBg);
    }

    /**
     * Each digit is appended only while fewer than four are entered. updatePassDots runs before
     * the increment because it fills the dot at index digitCount. verifyPassword runs after every
     * digit. For example, with the default 1234, the fourth tap matches and unlocks, while 1235
     * clears the code.
     */
    public void imgPass(int id){
        switch (id){
            case R.id.zero_number: {
                if(digitCount<4){
                    enteredPassword +="0";
                    updatePassDots();
                    digitCount++;
                    verifyPassword(enteredPassword);
                }



                break;
            }

            case R.id.one_number:
            {
                if(digitCount<4){
                    enteredPassword +="1";
                    updatePassDots();
                    digitCount++;
                    verifyPassword(enteredPassword);
                }

                break;
            }

            case R.id.two_number:
            {
                if(digitCount<4){
                    enteredPassword +="2";
                    updatePassDots();
                    digitCount++;
                    verifyPassword(enteredPassword);
                }

                break;
            }

            case R.id.three_number:  {if(digitCount<4){
                enteredPassword +="3";
                updatePassDots();
                digitCount++;
                verifyPassword(enteredPassword);
            }

                break;
            }

            case R.id.four_number: {if(digitCount<4){
                enteredPassword +="4";
                updatePassDots();
                digitCount++;
                verifyPassword(enteredPassword);
            }

                break;
            }

            case R.id.five_number:     {if(digitCount<4){
                enteredPassword +="5";
                updatePassDots();
                digitCount++;
                verifyPassword(enteredPassword);
            }

                break;
            }

            case R.id.six_number:    {if(digitCount<4){
                enteredPassword +="6";
                updatePassDots();
                digitCount++;
                verifyPassword(enteredPassword);
            }

                break;
            }

            case R.id.seven_number:   {if(digitCount<4){
                enteredPassword +="7";
                updatePassDots();
                digitCount++;
                verifyPassword(enteredPassword);
            }

                break;
            }

            case R.id.eight_number:   {if(digitCount<4){
                enteredPassword +="8";
                updatePassDots();
                digitCount++;
                verifyPassword(enteredPassword);
            }

                break;
            }

            case R.id.nine_number:     {if(digitCount<4){
                enteredPassword +="9";
                updatePassDots();
                digitCount++;
                verifyPassword(enteredPassword);
            }

                break;
            }

            case R.id.cancel_button: {
                enteredPassword = "";
                digitCount = 0;
                resetPassDots();
                break;
            }
        }
    }

    /**
     * Fills only the dot at position digitCount (0 gives the first dot), so it must be called
     * before the count is increased.
     */
    public void updatePassDots(){
        if(digitCount==0){
            passDot1.setBackgroundResource(R.drawable.filled_point);
        }
        if(digitCount==1){
            passDot2.setBackgroundResource(R.drawable.filled_point);
        }
        if(digitCount==2){
            passDot3.setBackgroundResource(R.drawable.filled_point);
        }
        if(digitCount==3){
            passDot4.setBackgroundResource(R.drawable.filled_point);
        }
    }

    /**
     * Empties all four dots; it runs on cancel and after a wrong four-digit entry.
     */
    public void resetPassDots(){
        passDot1.setBackgroundResource(R.drawable.empty_point);
        passDot2.setBackgroundResource(R.drawable.empty_point);
        passDot3.setBackgroundResource(R.drawable.empty_point);
        passDot4.setBackgroundResource(R.drawable.empty_point);
    }

    public void verifyPassword(String enteredPassword){
        // Compares the stored code (default 1234) with the field this.enteredPassword. Since this
        // runs after every digit, a stored code shorter than four digits matches as soon as that
        // many digits are entered.
        if(prefs.getString("SET_PASSWORD", "1234").equals(this.enteredPassword)){
            // Cleared so that the next time the lock is shown a new code can be entered.
            this.enteredPassword = "";
            digitCount = 0;
            hideOverlay();
        }
        else{
            // A wrong entry is cleared only once it reaches four digits; shorter entries keep
            // building.
            if(this.enteredPassword.length()==4){
                this.enteredPassword = "";
                digitCount = 0;
                resetPassDots();
            }
        }
    }
    public boolean isLargeScreen(Context context){
        // Masks the size bits of screenLayout and counts both the large and the xlarge classes.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE));
        return (xlarge || large);
    }

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
