/*
 * Process-wide SDK state, reached through a lazily made singleton. It holds the application
 * context set by init, plus the logged-in user, the login session, game info, the current order,
 * server pay info, a Google purchase and a share string, each with a plain getter and setter.
 * Being logged in means only that a user is set. Fixed game and promote ids also come from here.
 * The static device helpers read through the stored context, so init must run before them. Only
 * getInstance is synchronized; the setters are not.
 */
package com.gm.castle.sdk.base;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gm.castle.sdk.googleutil.Purchase;
import com.gm.castle.sdk.model.FaceUser;
import com.gm.castle.sdk.model.Game;
import com.gm.castle.sdk.model.OrderInfo;
import com.gm.castle.sdk.model.Payinfo;
import com.gm.wzsgdcz.sdk.model.User;

/**
 * Shared state of the SDK: the application context, the logged-in user and the pending order.
 */
public class Config {
    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static Config instance;

    private Context context;
    private User mUser;
    private FaceUser mFaceUser;
    private Game mGame;
    private OrderInfo orderInfo;
    private Payinfo mPayInfo;
    private Purchase mPurchase;
    private String share;

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is stored instead of the one given, so an activity passed here
        // is not held by the singleton.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Setting the user to null through setmUser counts as logging out.
     */
    public boolean isLogin() {
        return mUser != null;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

    public FaceUser getmFaceUser() {
        return mFaceUser;
    }

    public void setmFaceUser(FaceUser mFaceUser) {
        this.mFaceUser = mFaceUser;
    }

    public Game getmGame() {
        return mGame;
    }

    public void setmGame(Game mGame) {
        this.mGame = mGame;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public Payinfo getmPayInfo() {
        return mPayInfo;
    }

    public void setmPayInfo(Payinfo mPayInfo) {
        this.mPayInfo = mPayInfo;
    }

    public Purchase getmPurchase() {
        return mPurchase;
    }

    public void setmPurchase(Purchase mPurchase) {
        this.mPurchase = mPurchase;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getGameId() {
        return "1675";
    }

    public String getPromoteName() {
        return "17";
    }

    /**
     * The advertising id. This program has no advertising-id service, so it is always "".
     */
    public String getAd() {
        return "";
    }

    /**
     * The IMEI, or "" when the device has none or the permission is refused.
     */
    public static String getDeviceNo() {
        try {
            // Reads the stored context, so init must have run; only a refused permission is caught
            // here.
            TelephonyManager tm = (TelephonyManager) getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceNo = tm.getDeviceId();
            return deviceNo == null ? "" : deviceNo;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidID() {
        // Also needs init first, since it goes through the stored context's content resolver.
        return Settings.Secure.getString(getInstance().context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo() {
        // Maker, model and release are joined with spaces, for example "Maker Model Android 13".
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
