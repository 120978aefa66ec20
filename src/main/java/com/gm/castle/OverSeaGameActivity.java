/*
 * Hosts an Egret native game runtime, shows a fake progress dialog while the game loads, and links
 * named JavaScript calls from the game to Google Play in-app billing, Facebook sharing and
 * analytics, Google Analytics, AppsFlyer and the project's HTTP backend. onCreate registers the
 * game's external interfaces, fetches the game address from the server, and only then starts the
 * runtime and shows its view. A recharge runs as a chain of callbacks: create an order on the
 * server, set up billing, query inventory, launch the purchase, then in onActivityResult notify
 * the server and consume the purchase. The steps share state through the Config singleton (current
 * order, pay info, owned purchase, share message) and through mHelper, which onDestroy disposes
 * and sets to null so late billing callbacks stop.
 */
package com.gm.castle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.gm.castle.sdk.GMSDK;
import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.base.EventInfo;
import com.gm.castle.sdk.googleutil.IabHelper;
import com.gm.castle.sdk.googleutil.IabResult;
import com.gm.castle.sdk.googleutil.Inventory;
import com.gm.castle.sdk.googleutil.Purchase;
import com.gm.castle.sdk.listenner.HttpRequestCallback;
import com.gm.castle.sdk.manager.CallBackManager;
import com.gm.castle.sdk.manager.GmHttpManager;
import com.gm.castle.sdk.model.OrderInfo;
import com.gm.castle.sdk.model.PayNotify;
import com.gm.castle.sdk.model.Payinfo;
import com.gm.castle.sdk.ui.GameExitDialog;
import com.gm.castle.sdk.util.CommonUtil;
import com.gm.castle.sdk.util.NotchAtUtils;
import com.gm.castle.sdk.util.PayFailedService;
import com.gm.castle.sdk.util.PayInfoOrder;
import com.gm.castle.sdk.widget.CustomProgressDialog;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase flow is launched with this activity and RC_REQUEST, so the purchase result comes
 * back here, and onActivityResult hands it to the billing helper.
 */
public class OverSeaGameActivity extends Activity {

    private static final String TAG = "OverSeaGameActivity";
    /**
     * Egret runtime created in onCreate. Every handler for the game is registered on it, and every
     * message sent to the game goes through callExternalInterface.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Default tracker taken from the application class; only handleErrorEvent sends hits with it.
     */
    private Tracker tracker;

    /**
     * Replaced on each startTimeTask and set to null by stopTimeTask. A cancelled Timer cannot be
     * scheduled again, which is why a new one is built on each start.
     */
    private Timer timer = new Timer();
    /**
     * Percentage shown in the loading dialog. It climbs by one per tick up to 99 and is never set
     * back or pushed to 100 by the timer.
     */
    private int currentProgress = 0;
    /**
     * Loading dialog shown first in onCreate; only the game's doCancelLoading call dismisses it.
     */
    private CustomProgressDialog dialog;

    /**
     * Billing helper. It is null until the first recharge reaches initBilling and null again after
     * onDestroy; each billing listener checks it for null before acting.
     */
    private IabHelper mHelper;
    /**
     * Set to true once billing setup succeeds, and never set back to false.
     */
    boolean iap_is_ok = false;
    /**
     * Facebook callback manager; onActivityResult forwards every result to it so the share
     * dialog's callback below can fire.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Product id to event name map from EventInfo, read only when a purchased product id has no
     * fixed case in the purchase listener.
     */
    private Map<Integer, String> mEventMap;
    private GameExitDialog gameExitDialog;

    /**
     * Request code passed to launchPurchaseFlow; onActivityResult compares against it to pick out
     * purchase results.
     */
    private static final int RC_REQUEST = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The dialog is shown, and the timer is started further down, before the runtime or the
        // network fetch exist, so progress is visible during the whole wait.
        dialog = new CustomProgressDialog(this, R.drawable.frame);
        dialog.show();

        // This extra is only logged; the address the runtime actually loads is the down_url field
        // of the server response below.
        String url = intent.getStringExtra("game_url");

        // The callback manager must exist before the share dialog registers its callback with it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The message echoed back is the raw doShare payload saved in Config, so the game
                // receives its own share request when the share succeeds.
                SDKLog.d(TAG, "share success");
                // 通知游戏分享成功
                nativeAndroid.callExternalInterface("doShareComplete", Config.getInstance().getShare());
            }

            @Override
            public void onCancel() {
                SDKLog.d(TAG, "share cancel");
            }

            @Override
            public void onError(FacebookException e) {
                SDKLog.d(TAG, "share error  :    " + e);
            }
        });

        // When the MIUI property reads 1 or any vendor notch check is true, the window is left
        // with its default decoration; only devices with no detected notch get the title bar
        // removed and full screen.
        int notchType = NotchAtUtils.getInt("ro.miui.notch",this);
        if(notchType == 1 || NotchAtUtils.hasNotchAtHuawei(this)||NotchAtUtils.hasNotchAtOPPO(this)
                ||NotchAtUtils.hasNotchAtVivo(this)){//有刘海或挖孔

        }else{
            CommonUtil.setNoTitleBar(this);
            CommonUtil.setFullScreen(this);
        }

        // Ticks every 50 ms until doCancelLoading or the 99 limit stops it.
        startTimeTask();

        nativeAndroid = new EgretNativeAndroid(this);

        /**
         * 检查运行环境是否支持WebGL。
         * Check runtime environment whether support WebGL.
         */
        if (!nativeAndroid.checkGlEsVersion()) {
            // On an unsupported device onCreate returns here: no interfaces are registered, no
            // game address is fetched, and the dialog and timer keep running.
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 设置调试模式，开启后可以在页面上显示日志。
         * Set debug mode, log information can be displayed on the page after opening.
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        // The cast requires OverSeaApplication to be this app's application class; any other class
        // makes it throw ClassCastException.
        tracker = ((OverSeaApplication) getApplication()).getDefaultTracker();

        // Handlers are registered before the fetch below even starts, so they exist before
        // initialize loads the game and the game calls doReady or doCancelLoading.
        setExternalInterfaces();

        SDKLog.e(TAG, "url :   " + url);
        // The runtime start is wrapped in runOnUiThread because it sets the content view, which
        // must happen on the main thread.
        GmHttpManager.doGetGameURL(new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A response without down_url throws JSONException, which is only printed; the
                    // game never starts and the loading dialog stays up.
                    final String url = jsonObject.getString("down_url");
                    SDKLog.e(TAG, "url :   " + url);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 启动游戏
                            if (!nativeAndroid.initialize(url)) {
                                return;
                            }

                            OverSeaGameActivity.this.setContentView(nativeAndroid.getRootFrameLayout());
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String data) {
                // what 2 makes mHandler toast the failure text on the main thread.
                Message message = new Message();
                message.what = 2;
                message.obj = data;
                mHandler.sendMessage(message);
            }
        });

        // Loaded here but read only in the purchase listener, long after onCreate has finished.
        mEventMap = EventInfo.getMap();
    }

    /**
     * Builds a link share from the server-supplied texts and image plus the game's play link. The
     * share outcome reaches the callback registered in onCreate through callbackManager in
     * onActivityResult.
     */
    private void doFacebookShare(String title, String description, String photo_url, String playUrl) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setImageUrl(Uri.parse(photo_url))
                .setContentUrl(Uri.parse(playUrl))
                .build();
        shareDialog.show(content);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the runtime together with the activity; onResume resumes it.
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKLog.d(TAG, "onResume");
        nativeAndroid.resume();
    }

    /**
     * Reply to the game's doReady call. For example, version code 3 on an English, United States
     * device sends {"version":3,"language":"en-US","resize":"0:0"} to doInit.
     */
    private void doInit() {
        JSONObject object = new JSONObject();
        try {
            object.put("version", getVersionCode(this));
            object.put("language", getLang());
            object.put("resize", "0:0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nativeAndroid.callExternalInterface("doInit", object.toString());
    }

    /**
     * From Android N on, reads the first entry of the user's locale list; before that, the default
     * locale. Language en with country US gives "en-US"; a locale with no country gives "en-" with
     * a trailing hyphen.
     */
    private static String getLang() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * 获取当前版本号
     */
    synchronized public static int getVersionCode(Context context) {
        // Falls back to 0 when the package lookup throws, so the game then receives version 0.
        int versionCode;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * Registers every handler the game can call by name. Each handler gets the game's message
     * string, which most of them parse as JSON. A parse error only prints a stack trace and ends
     * that call.
     */
    private void setExternalInterfaces() {

        // Expects productName, price, extra, productId and payStage; a missing key ends the call
        // with no order. The order is stored in Config before the server call because the
        // analytics and purchase listeners read it later.
        nativeAndroid.setExternalInterface("doRecharge", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKLog.d(TAG, "doRecharge" + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String productName = jsonObject.getString("productName");
                    String price = jsonObject.getString("price");
                    String extra = jsonObject.getString("extra");
                    int productid = jsonObject.getInt("productId");
                    int payStage = jsonObject.getInt("payStage");
                    final OrderInfo order = new OrderInfo();
                    order.setCoins(price);
                    order.setDeveloperinfo(extra);
                    order.setProductName(productName);
                    order.setPaystage(payStage);
                    order.setProductId(productid);
                    Config.getInstance().setOrderInfo(order);

                    // The success response must contain order_id and a channel_order_info object
                    // holding notify_url, productId and developerPayload; any missing field stops
                    // the chain before billing starts.
                    GmHttpManager.doCreatOrder(OverSeaGameActivity.this, productid, productName, price, extra, new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                Payinfo payinfo = new Payinfo();
                                payinfo.setNotify_url(jsonObject.getJSONObject("channel_order_info").getString("notify_url"));
                                payinfo.setOrderId(jsonObject.getString("order_id"));
                                // purchaseId is the Google Play product id. It is used to launch
                                // the flow, to look up owned purchases and as the key in the
                                // failed-notification list.
                                payinfo.setPurchaseId(jsonObject.getJSONObject("channel_order_info").getString("productId"));
                                payinfo.setDeveloperPayload(jsonObject.getJSONObject("channel_order_info").getString("developerPayload"));
                                Config.getInstance().setmPayInfo(payinfo);

                                // Facebook and AppsFlyer each get an initiated-checkout event with
                                // the product name and the Play product id.
                                Bundle params = new Bundle();
                                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, Config.getInstance().getOrderInfo().getProductName());
                                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, payinfo.getPurchaseId());
                                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, params);

                                Map<String, Object> params2 = new HashMap<>();
                                params2.put(AFInAppEventParameterName.CONTENT_TYPE, Config.getInstance().getOrderInfo().getProductName());
                                params2.put(AFInAppEventParameterName.CONTENT_ID, payinfo.getPurchaseId());
                                AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, AFInAppEventType.INITIATED_CHECKOUT, params2);

                                // Builds a new billing helper for each recharge; the purchase then
                                // goes on asynchronously in the setup listener.
                                initBilling();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String data) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = data;
                            mHandler.sendMessage(message);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Expects spotType and extra, where extra is itself a JSON string holding roleName,
        // roleServer and roleLevel. Type "1" logs role creation, "2" logs tutorial completion and
        // "3" may log a level; other types log nothing to Facebook or AppsFlyer.
        nativeAndroid.setExternalInterface("doSpot", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                SDKLog.d(TAG, "spot :  " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String type = jsonObject.getString("spotType");
                    String roleName = new JSONObject(jsonObject.getString("extra")).getString("roleName");
                    String roleServer = new JSONObject(jsonObject.getString("extra")).getString("roleServer");
                    String roleLevel = new JSONObject(jsonObject.getString("extra")).getString("roleLevel");
                    if (type.equals("2")) {
                        // doneCommand
                        Bundle params = new Bundle();
                        params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "TUTORIAL_COMPLETION");
                        AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_mobile_tutorial_completion", params);
                        Map<String, Object> params2 = new HashMap<>();
                        params2.put("af_success", "TUTORIAL_COMPLETION");
                        AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, AFInAppEventType.TUTORIAL_COMPLETION, params2);
                    } else if (type.equals("3")) {
                        // Only level exactly 12 produces a level-achieved event: "12" is logged,
                        // while "11" or "13" are not.
                        if (Integer.parseInt(roleLevel) == 12) {
                            Bundle params = new Bundle();
                            params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, roleLevel);
                            AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_mobile_level_achieved", params);
                            Map<String, Object> params2 = new HashMap<>();
                            params2.put(AFInAppEventParameterName.LEVEL, roleLevel);
                            AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, AFInAppEventType.LEVEL_ACHIEVED, params2);
                        }
                    } else if (type.equals("1")) {
                        Bundle params = new Bundle();
                        params.putString("fb_role_name", roleName);
                        params.putString("fb_role_server", roleServer);
                        AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_create_role", params);
                        Map<String, Object> params2 = new HashMap<>();
                        params2.put("af_role_name", roleName);
                        params2.put("af_role_server", roleServer);
                        AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, "af_create_role", params2);
                    }

                    // Every type, including ones the branches above ignore, is reported to the
                    // server.
                    GmHttpManager.doUpadateRole(type, roleLevel, roleName, roleServer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // The raw message is kept in Config so the share-success callback can echo it. The id and
        // name fetch the share texts, and the Facebook share starts only after that request
        // succeeds.
        nativeAndroid.setExternalInterface("doShare", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                SDKLog.d(TAG, "doShare: " + message);
                Config.getInstance().setShare(message);

                try {
                    JSONObject jsonObject = new JSONObject(message);
                    GmHttpManager.getShareInfo(jsonObject.getString("id"), jsonObject.getString("name"), new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String title = jsonObject.getString("title");
                                String content = jsonObject.getString("message");
                                String url = jsonObject.getString("photo_url");
                                doFacebookShare(title, content, url, Config.getInstance().getmGame().getPlay_link());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Stops the fake progress and closes the loading dialog. The no-argument Handler binds to
        // the looper of the thread that runs this callback, so the runnable runs on that thread.
        nativeAndroid.setExternalInterface("doCancelLoading", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                SDKLog.d(TAG, "doCancelLoading ");
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        stopTimeTask();
                        dialog.cancel();
                    }
                }, 0);
            }
        });

        // recreate destroys and rebuilds this activity, so onCreate runs again with a new dialog,
        // timer and server fetch.
        nativeAndroid.setExternalInterface("doRecreate", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                SDKLog.d(TAG, "doRecreate ");
                recreate();
            }
        });

        // This handler and the next two only send a fixed funnel marker to the server; their
        // message is ignored.
        nativeAndroid.setExternalInterface("doSelectsuits", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                GmHttpManager.logClickEvent("whole", "GAME_DOREADY_WHOLE");
            }
        });

        nativeAndroid.setExternalInterface("doCreateRolePage", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                GmHttpManager.logClickEvent("whole", "CREATA_CHARACTER_WHOLE");
            }

        });

        nativeAndroid.setExternalInterface("doGamePage", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                GmHttpManager.logClickEvent("whole", "GAME_MAIN_INTERFACE_WHOLE");
            }

        });

        // The game signals it is ready; the reply is the version and language payload built by
        // doInit.
        nativeAndroid.setExternalInterface("doReady", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                SDKLog.d(TAG, "doReady");
                GmHttpManager.logClickEvent("click", "Game_doReady");
                doInit();
            }
        });

        // Runtime error reports arrive as JSON with an error field naming the stage that failed.
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                final String logMessage = "Native get onError message: " + message;
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String errorType = jsonObject.getString("error");
                    handleErrorEvent(errorType, logMessage);
                } catch (JSONException e) {
                    // An unparsable report returns here, so it shows only in this line and is
                    // neither tracked nor passed to SDKLog.
                    Log.e(TAG, "onError message failed to analyze");
                    return;
                }
                SDKLog.e(TAG, logMessage);
            }
        });
    }

    /**
     * Every error, of a known type or not, is sent to Google Analytics with the whole log message
     * as the action. The switch only adds a local log line for the load, start and stopRunning
     * types.
     */
    private void handleErrorEvent(String errorType, String logMessage) {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Error")
                .setAction(logMessage)
                .build());

        switch (errorType) {
            /**
             * 项目加载失败，加载游戏项目配置文件失败。
             *Project loading failure, the game project configuration file loading failed.
             */
            case "load":
                SDKLog.e(TAG, "errorIndexLoadFailed");
                //TODO 项目配置失败，需要处理
                break;
            /**
             * 项目配置解析失败，项目js文件加载失败。
             * Project configuration analytical failure, project js file loading failure.
             */
            case "start":
                SDKLog.e(TAG, "errorJSLoadFailed");
                //TODO 游戏配置js失败，需要处理
                break;
            case "stopRunning":
                SDKLog.e(TAG, "errorJSCorrupted");
                //TODO Js等游戏资源脚本出现异常，需要处理
                break;
        }
    }


    /**
     * Cancels any running timer first so two timers never tick at once. Starting at 0 with a 50 ms
     * period, 99 ticks take about 4.95 s to reach 99, after which the task stops itself.
     */
    private void startTimeTask() {
        stopTimeTask();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The dialog is a view, so each tick moves to the UI thread before touching it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentProgress < 99) {
                            currentProgress = currentProgress + 1;
                            dialog.setContent(currentProgress);
                        } else {
                            stopTimeTask();
                        }
                    }
                });
            }
        }, 0, 50);
    }

    /**
     * The null check means a second call does nothing, which lets both the 99 limit and
     * doCancelLoading call it.
     */
    private void stopTimeTask() {
        SDKLog.d(TAG, "stopTimeTask");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Reads the product id and developer payload from the pay info stored by the order step. Any
     * exception from launching the flow turns into the cannot-pay toast through what 1.
     */
    public void toBuyGooglepay() {
        SDKLog.i(TAG, "开始购买");
        String payload = Config.getInstance().getmPayInfo().getDeveloperPayload();
        SDKLog.d(TAG, "GGpayload :   " + payload);
        //发起购买:内购的地址，预定好的商品id，请求码,购买时回调的监听，订单号
        try {
            mHelper.launchPurchaseFlow(this, Config.getInstance().getmPayInfo().getPurchaseId(), RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        }catch (Exception e){   //只要支付失败都提示，无法进行支付

            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);

        }
    }

    //更新UI
    private Handler mHandler = new Handler() {

        // what 1 shows the fixed cannot-pay string; what 2 toasts the server failure text carried
        // in obj. The handler is created while the activity is built on the main thread, so
        // messages sent from callback threads run there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(OverSeaGameActivity.this,getResources().getString(R.string.gm_cant_pay)
                            ,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String data_fail = (String) msg.obj;
                    ToastHelper.toast(GMSDK.getActivity(), data_fail);
                    break;
                default:
                    break;

            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook gets every result first, so share results are handled even when no purchase was
        // ever started.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Without a helper no purchase was started in this instance, so nothing more applies.
        if (mHelper == null) return;
        // A cancelled result (RESULT_CANCELED) with no Intent ends here with the cannot-pay
        // toast. The helper is never told, and the server is never notified.
        if(requestCode == RC_REQUEST &&resultCode == RESULT_CANCELED&& data == null){
            Toast.makeText(this,getResources().getString(R.string.gm_cant_pay_title)
                    +getResources().getString(R.string.gm_cant_pay_info),Toast.LENGTH_LONG).show();
            return;
        }

        // Pass on the activity result to the helper for handling
        try {
            // The helper sees the result before the block below, which reads the purchase held in
            // Config; a result the helper does not claim goes to the superclass again.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                SDKLog.i("MyLog1", "onActivityResult handled by IABUtil.");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (requestCode == RC_REQUEST) {
            // The response code, purchase JSON and signature come from the result Intent and are
            // reused both for local records and for the server notification.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            SDKLog.i(TAG, "responseCode：： " + responseCode);
            SDKLog.i(TAG, "purchaseData：： " + purchaseData);
            SDKLog.i(TAG, "dataSignature：： " + dataSignature);
            // Only RESULT_OK leads on: the purchase is recorded locally, the server is notified at
            // notify_url, and the purchase is consumed once the server answers or is given up on.
            if (resultCode == RESULT_OK) {
                try {
                    // Stores the purchase data under the current Play product id, together with
                    // the owned purchase from Config.
                    PayInfoOrder.doPaySucc(responseCode, purchaseData, dataSignature, Config.getInstance().getmPayInfo().getPurchaseId(), Config.getInstance().getmPurchase());//google支付成功

                    SDKLog.e(TAG,"doPaySucc... " + PayInfoOrder.doGetNotifyFailed().toString());

                    // Success marks the local record as notified and consumes the purchase so the
                    // same product can be bought again.
                    GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(), responseCode, purchaseData, dataSignature, new HttpRequestCallback() {
                        @Override
                        public void onSuccess(String data) {
                            SDKLog.e(TAG, "ResultonSuccess    " + data);
                            PayInfoOrder.doNotifySucc(purchaseData, dataSignature);//google通知成功
                            doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                        }

                        @Override
                        public void onFail(String data) {
                            SDKLog.e(TAG, "ResultonFail    " + data);
                            // If the product is still in the failed-notification list,
                            // PayFailedService is started to retry; otherwise the record is marked
                            // notified, the exception is logged to the server and the purchase is
                            // consumed anyway.
                            if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) != -1) {
                                //如果存在google支付通知失败的订单，开启service定时发送
                                Intent intent = new Intent(GMSDK.getActivity(), PayFailedService.class);
                                startService(intent);
                            } else {
                                //主动通知失败，不存在google支付通知失败订单，所以把该商品恢复
                                PayInfoOrder.doNotifySucc(purchaseData, dataSignature);
                                GmHttpManager.logPayExceptionEvent(purchaseData);//google支付成功，但是服务器通知失败日志记录
                                doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                            }
                        }
                    });
                    //对内购返回的数据进行处理
                    JSONObject o = new JSONObject(purchaseData);
                    // This parse only feeds the log line; the notification request above is
                    // already sent, so a parse failure reports 202 "pay failed" while that request
                    // is still running.
                    SDKLog.i(TAG, "You have bought the " + o.getString("productId") + ". Excellent choice,adventurer!");
                } catch (JSONException e) {
                    CallBackManager.makeCallBack(202, "pay failed");
                    SDKLog.i(TAG, "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 异步消耗商品
     * @param purchase
     * @param setConsumeFinishedListener
     */
    private void doConsumeFinish(final Purchase purchase, final IabHelper.OnConsumeFinishedListener setConsumeFinishedListener) {
        // Posts to the main looper so consumeAsync always starts on the main thread, whether
        // called from an HTTP callback or a billing listener. If another async billing call is
        // running, this consume is skipped with only a log line.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.consumeAsync(purchase, setConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error consuming gas. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Each call replaces mHelper with a new helper built from the public key below and starts its
     * asynchronous setup.
     */
    public void initBilling() {
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.i(TAG, "初始化完成.");
                // On setup failure only a log line results; no purchase flow is launched.
                if (!result.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing:初始化失败 " + result);
                    return;
                }
                iap_is_ok = true;

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                Log.i(TAG, "Google初始化成功.");

                if (iap_is_ok) {
                    try {
                        // Continues in mGotInventoryListener; if another async call is running,
                        // the exception is printed and no purchase is launched.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Second step of the purchase chain, run after billing setup.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            SDKLog.i(TAG, "查询库存完成.");
            if (mHelper == null) return;

            // A failed query stops the chain, so no purchase flow starts.
            if (result.isFailure()) {
                SDKLog.e(TAG, "查询库存失败: " + result);
                SDKLog.e(TAG, "查询库存失败: getPurchaseId" + Config.getInstance().getmPayInfo().getPurchaseId());
                return;
            }

            //没有消耗的完成orde
            SDKLog.i(TAG, "查询库存成功." + result);

            // An owned, unconsumed purchase of this product is stored in Config so later consume
            // calls target it; if there is none, Config keeps whatever purchase it held before.
            if (inventory.getPurchase(Config.getInstance().getmPayInfo().getPurchaseId()) != null) {
                Config.getInstance().setmPurchase(inventory.getPurchase(Config.getInstance().getmPayInfo().getPurchaseId()));
            }
            SDKLog.i(TAG, "初始库存查询完成；启用主用户界面.");
            // The purchase flow is launched whether or not an owned purchase was found.
            toBuyGooglepay();
        }
    };

    // Called when consumption is complete//消耗
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Results of consumption are only logged; nothing is sent to the game or the server here.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            SDKLog.i(TAG, "消耗完。购买（Purchase）： " + purchase + ", result: " + result);

            //这里不是消耗金币而是消耗购买商品

            // If we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                SDKLog.i(TAG, "消费成功。Provisioning.");

            } else {
                SDKLog.e(TAG, "Error while consuming: " + result);
            }
        }
    };

    // Callback for when a purchase is finished//购买完成回调
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by the helper when the purchase flow ends.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            SDKLog.i(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper == null) return;

            if (result.isFailure()) {
                // For these two codes with a null purchase, the owned product is cleared: consumed
                // directly when not in the failed list, or its stored notification is sent again
                // and the purchase consumed on success.
                if (result.getResponse() == 7 || result.getResponse() == -1003) {//用户已拥有该商品
                    ToastHelper.toast(OverSeaGameActivity.this,getResources().getString(R.string.gm_pay_coming));
                    SDKLog.d(TAG, "商品未消耗");
                    if (purchase == null) {
                        // The failed list and the position lookup both come from PayInfoOrder and
                        // are keyed by Play product id.
                        List<PayNotify> payNotifyList = PayInfoOrder.doGetNotifyFailed();
                        SDKLog.d(TAG, "payNotifyList.size :   " + payNotifyList.size());
                        //本次支付的商品，若不存在于failed队列中，则把当前商品进行消耗
                        if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) == -1) {
                            doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                        } else {  //本次支付的商品，存在于failed队列中，则把该商品从队列中取出并且主动发送服务器通知，成功后消耗
                            // The position is looked up again, and the entry's product id is
                            // checked against the current one before the stored notification is
                            // sent.
                            final PayNotify payNotify = payNotifyList.get(PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()));
                            if(payNotify.getPurchaseId().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {
                                GmHttpManager.doPostPaySucc(Config.getInstance().getmPayInfo().getNotify_url(), payNotify.getResponseCode(), payNotify.getPurchaseData(), payNotify.getDataSignature(), new HttpRequestCallback() {
                                    @Override
                                    public void onSuccess(String data) {
                                        SDKLog.e(TAG, "购买完成onSuccess    " + data);
                                        PayInfoOrder.doNotifySucc(payNotify.getPurchaseData(), payNotify.getDataSignature());
                                        doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                                    }

                                    @Override
                                    public void onFail(String data) {
                                        SDKLog.e(TAG, "购买完成onFail    " + data);
                                        // If the entry is still in the failed list the retry
                                        // service takes over; otherwise the stored purchase is
                                        // consumed.
                                        if (PayInfoOrder.dogetNotifyFailedPosition(Config.getInstance().getmPayInfo().getPurchaseId()) != -1) {
                                            Intent intent = new Intent(GMSDK.getActivity(), PayFailedService.class);
                                            startService(intent);
                                        } else {
                                            doConsumeFinish(Config.getInstance().getmPurchase(), mConsumeFinishedListener);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                // Every failure ends here with a log and a return; the game gets no callback from
                // this path.
                Log.e(TAG, "Error purchasing: " + result);
                return;
            } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                SDKLog.i("MyLog2", "购买完成.");

                // Revenue is the order's coins value, which holds the price string from
                // doRecharge; the currency is always sent as USD.
                Map<String, Object> afvalue = new HashMap<>();
                afvalue.put(AFInAppEventParameterName.REVENUE, Config.getInstance().getOrderInfo().getCoins());
                afvalue.put(AFInAppEventParameterName.CONTENT_TYPE, Config.getInstance().getOrderInfo().getProductName());
                afvalue.put(AFInAppEventParameterName.CONTENT_ID, purchase.getSku());
                afvalue.put(AFInAppEventParameterName.CURRENCY, "USD");
                AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, AFInAppEventType.PURCHASE, afvalue);

                Bundle bundle = new Bundle();
                bundle.putString(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, Config.getInstance().getOrderInfo().getCoins());
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, Config.getInstance().getOrderInfo().getProductName());
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, purchase.getSku());
                bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, bundle);

                // The bundle is replaced to carry only the success marker for the product-specific
                // events below.
                bundle = new Bundle();
                bundle.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, "SUCCESS");
                /** AppsFlyer Tracking **/
                Map<String, Object> afbundle = new HashMap<>();
                afbundle.put(AFInAppEventParameterName.SUCCESS, "SUCCESS");
                // Product id 0 skips these events. For example, id 1001 sends fb_paystage_gift_two
                // to Facebook, af_paystage_gift_two to AppsFlyer and the same name to the server.
                // Ids without a fixed case use mEventMap and send no Facebook event.
                if (Config.getInstance().getOrderInfo().getProductId() != 0) {
                    switch (Config.getInstance().getOrderInfo().getProductId()) {
                        case 1001:
                            AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_paystage_gift_two", bundle);
                            AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, "af_paystage_gift_two", afbundle);
                            GmHttpManager.logClickEvent("click", "af_paystage_gift_two");
                            break;
                        case 5001:
                            AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_paystage_gift_three", bundle);
                            AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, "af_paystage_gift_three", afbundle);
                            GmHttpManager.logClickEvent("click", "af_paystage_gift_three");
                            break;
                        case 6001:
                            AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_paystage_gift_one", bundle);
                            AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, "af_paystage_gift_one", afbundle);
                            GmHttpManager.logClickEvent("click", "af_paystage_gift_one");
                            break;
                        case 12001:
                            AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_paystage_gift_four", bundle);
                            AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, "af_paystage_gift_four", afbundle);
                            GmHttpManager.logClickEvent("click", "af_paystage_gift_four");
                            break;
                        default:
                            // Map keys are unique, so at most one key matches and at most one
                            // event is sent.
                            for (int key : mEventMap.keySet()) {
                                if (Config.getInstance().getOrderInfo().getProductId() == key) {
                                    AppsFlyerLib.getInstance().trackEvent(OverSeaGameActivity.this, mEventMap.get(key), afbundle);
                                    GmHttpManager.logClickEvent("click", mEventMap.get(key));
                                }
                            }
                            break;

                    }
                }

                // Reports success, code 200, with the developer payload to the game-side callback
                // manager.
                CallBackManager.makeCallBack(200, purchase.getDeveloperPayload());

                SDKLog.e(TAG, "xxx2222222");
                SDKLog.e(TAG, purchase.getOriginalJson());
                // The purchase is stored in Config only when its SKU matches the current product,
                // so later consumes act on this purchase.
                if (purchase.getSku().equals(Config.getInstance().getmPayInfo().getPurchaseId())) {

                    SDKLog.i(TAG, "购买的是:" + purchase.getSku());
                    SDKLog.e(TAG, "setmPurchase + " + purchase);

                    Config.getInstance().setmPurchase(purchase);

                }
            }

        }
    };


    /*
     * 此处为你应用的公钥，从Google Play开发者控制台获取。
	 */
    private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Back shows the exit dialog instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        gameExitDialog = new GameExitDialog(OverSeaGameActivity.this);
        gameExitDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exit dialog is dismissed so its window does not outlive the activity.
        if (gameExitDialog != null) {
            gameExitDialog.cancel();
            gameExitDialog = null;
        }
        if (mHelper != null) {
            try {
                mHelper.dispose();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Setting mHelper to null makes the null checks in the billing listeners end any callback
        // that arrives after destruction.
        mHelper = null;

    }

    /**
     * 找到google后台删除的商品
     *
     * @param googlesku
     * @param filesku
     * @return
     */
    public static List<String> needDeleteInGoogle(List<String> googlesku, List<String> filesku) {
        // Returns the entries of googlesku missing from filesku, in googlesku order. For example,
        // google [a,b,c] and file [b] give [a,c]; each contains call is a linear scan.
        List<String> needdeletelist = new ArrayList<>();
        for (String skuitem : googlesku) {
            if (!filesku.contains(skuitem)) {
                needdeletelist.add(skuitem);
                SDKLog.e(TAG, "googleskulist里没有的是==>" + skuitem);
            }
        }
        return needdeletelist;
    }

    /**
     * 找到本地后台删除的商品
     *
     * @param googlesku
     * @param filesku
     * @return
     */
    public static List<String> needDeleteInFile(List<String> googlesku, List<String> filesku) {
        // Mirror of needDeleteInGoogle: returns the entries of filesku missing from googlesku. For
        // example, file [a,b] and google [b] give [a].
        List<String> needdeletelist = new ArrayList<>();
        for (String skuitem : filesku) {
            if (!googlesku.contains(skuitem)) {
                needdeletelist.add(skuitem);
                SDKLog.e(TAG, "fileskulist里没有的是==>" + skuitem);
            }
        }
        return needdeletelist;
    }


    /**
     * 获取本地所有商品sku
     * @param paynotify
     * @return
     */
    private List<String> findSkuFromFile(List<PayNotify> paynotify) {
        // Collects the product id of each PayNotify in list order, keeping duplicates.
        List<String> filesku = new ArrayList<>();
        for (int i = 0; i < paynotify.size(); i++) {
            filesku.add(paynotify.get(i).getPurchaseId());
        }
        return filesku;
    }

    /**
     * 通过google和file端两边都存在为标准去删除本地之前的sku，保留两边都有的
     * @param filesku
     * @param googleskulist
     * @return
     */
    private List<Integer> deleteSkuFromFile(List<String> filesku, List<String> googleskulist) {
        // Returns indexes into filesku whose value appears in googleskulist, grouped in
        // googleskulist order. For example, file [a,b,a] and google [a] give [0,2]; a value
        // repeated in googleskulist adds its indexes again.
        List<Integer> needdeletelist = new ArrayList<>();
        for (int i = 0; i < googleskulist.size(); i++) {
            String needdelete = googleskulist.get(i);
            for (int j = 0; j < filesku.size(); j++) {
                if (needdelete.equals(filesku.get(j))) {
                    needdeletelist.add(j);
                }
            }
        }
        return needdeletelist;
    }

    /**
     * 获取google端已消耗的商品信息
     * @param filesku
     * @param googleskulist
     * @return
     */
    private List<String> xiaofeiSkuFromGoogle(List<String> filesku, List<String> googleskulist) {
        // Collects the googleskulist indexes that match each filesku entry, then returns their
        // values in reverse order of collection. For example, file [a,b] and google [b,a] collect
        // [1,0] and return [b,a].
        List<String> needdeletelist = new ArrayList<>();
        List<Integer> needxiaofei = new ArrayList<>();
        for (int i = 0; i < filesku.size(); i++) {
            String needdelete = filesku.get(i);
            for (int j = 0; j < googleskulist.size(); j++) {
                if (needdelete.equals(googleskulist.get(j))) {
                    needxiaofei.add(j);
                }
            }
        }
        //消耗购买
        for (int i = needxiaofei.size() - 1; i >= 0; i--) {//保证消耗的一定是之前最后一次提交支付的商品
            needdeletelist.add(googleskulist.get(needxiaofei.get(i)));
        }

        return needdeletelist;
    }


}
