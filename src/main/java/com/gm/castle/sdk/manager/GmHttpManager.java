/*
 * Builds form parameters for one API endpoint and posts them asynchronously through HttpInvoker.
 * It covers device, token and social logins, order creation, game info, role updates, sharing and
 * logging, plus one purchase-verification post to a URL the caller supplies. Most requests draw
 * shared values (game id, gaid, promote name, the current user's token) from the Config singleton,
 * and fast and token login write the returned User back into Config and FileUserInfoManager.
 * Responses that have a callback are parsed with org.json and reported through onSuccess with the
 * raw body, or through onFail. After a successful login, a nonzero days value triggers retention
 * events through doAppflyerLeft, and a true new_user triggers doGetLoginType, which fetches the
 * login type and then reports a registration event.
 */
package com.gm.castle.sdk.manager;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.gm.castle.R;
import com.gm.castle.sdk.GMSDK;
import com.gm.castle.sdk.UserControl;
import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.base.DeviceInfo;
import com.gm.castle.sdk.listenner.HttpRequestCallback;
import com.gm.castle.sdk.model.Game;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every method is static and builds its own HttpInvoker per request.
 * Results arrive later through the listener, after the calling method has already returned, so
 * callers must act on them in their HttpRequestCallback.
 */
public class GmHttpManager {
    /**
     * The fully qualified class name is used as the SDKLog tag for every message below.
     */
    private static final String TAG = GmHttpManager.class.getName();

    /**
     * Logs in by device identity rather than by credentials: the server receives the device
     * number, game id and ad id, and replies with token, uid and nickname, which become the
     * current user.
     */
    public static void doFastLogin(final Context context, final HttpRequestCallback callback) {

        // A fresh map is built per call and every value must be a String, so numbers are converted
        // to text before they are put.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user.fastlogin");
        // An empty device number falls back to the Android ID, so the server still receives an
        // identifier; equals is called on getDeviceNo's result, so that result must not be null.
        params.put("device_no", Config.getDeviceNo().equals("") ? Config.getAndroidID() : Config.getDeviceNo());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("gaid", Config.getInstance().getAd());
        params.put("promote", Config.getInstance().getPromoteName());
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG,"url:" +UCommUtil.buildUrl("https://m-api.example/api/index.php",params));

        HttpInvoker httpInvoker = new HttpInvoker();
        // postAsync returns at once; the listener below runs when the response arrives, so
        // doFastLogin itself returns nothing and reports only through the callback.
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {

                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            SDKLog.d(TAG, "result：" + resultStr);
                            // A body equal to this fixed text is treated as a request failure
                            // before any JSON parsing: onFail gets an empty message, and unlike
                            // the false-status branch no login-failed message is sent to
                            // UserControl.
                            if(resultStr.equals("网络请求数据失败")){
                                callback.onFail("");
                                return ;
                            }
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            // getBoolean throws if status is missing or cannot be read as a
                            // boolean, which sends control to the catch below.
                            if (activiteJsonObj.getBoolean("status")) {
                                User user = new User();
                                user.setToken(activiteJsonObj.getString("token"));
                                user.setUid(activiteJsonObj.getString("uid"));
                                user.setNickname(activiteJsonObj.getString("nickname"));
                                // The user must be stored in Config before doGetLoginType runs,
                                // because that method reads the token from Config's current user;
                                // moving this after that call would send whatever token Config
                                // held before.
                                Config.getInstance().setmUser(user);
                                AppsFlyerLib.getInstance().setCustomerUserId(activiteJsonObj.getString("uid"));
                                FileUserInfoManager.getInstance().saveUser(user);
                                // days is a required key: if it is missing, getInt throws after
                                // the user has already been saved, so the catch sends the
                                // login-failed message and the callback is never called. Example:
                                // days 0 skips the events, 2 sends the next-day events, and 5
                                // reaches doAppflyerLeft but matches no case.
                                if (activiteJsonObj.getInt("days") != 0) {
                                    doAppflyerLeft(activiteJsonObj.getInt("days"));
                                }
                                if(activiteJsonObj.getBoolean("new_user")){
                                    doGetLoginType();
                                }
                                // onSuccess is the last step and receives the raw body, so the
                                // caller parses again whatever fields it needs.
                                callback.onSuccess(resultStr);
                            } else {
                                // On a false status the callback gets an empty message, and
                                // UserControl is sent code 112 with ACTION_LOGIN_FAILED.
                                callback.onFail("");
                                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                            }
                        } catch (Exception e) {
                            // Parse errors and missing keys are only logged and reported through
                            // UserControl; the callback is not invoked on this path.
                            SDKLog.e(TAG, "activite error...", e);
                            UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                        }
                    }
                });
    }

    /**
     * Same response handling as doFastLogin, but the server identifies the user by the given token
     * as well as the device; the different order of put calls does not matter in a HashMap.
     */
    public static void doTokenLogin(String token, final HttpRequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user.login_by_token");
        params.put("token", token);
        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("gaid", Config.getInstance().getAd());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("device_no", Config.getDeviceNo().equals("") ? Config.getAndroidID() : Config.getDeviceNo());
        params.put("promote", Config.getInstance().getPromoteName());
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG,"url:" +UCommUtil.buildUrl("https://m-api.example/api/index.php",params));
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            SDKLog.d(TAG, "result：" + resultStr);
                            if(resultStr.equals("网络请求数据失败")){
                                callback.onFail("");
                                return ;
                            }
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            if (activiteJsonObj.getBoolean("status")) {
                                User user = new User();
                                user.setToken(activiteJsonObj.getString("token"));
                                user.setUid(activiteJsonObj.getString("uid"));
                                user.setNickname(activiteJsonObj.getString("nickname"));
                                // Here the AppsFlyer customer id is set before Config's user is
                                // replaced; both still happen before doGetLoginType reads the
                                // token, which is the order that matters.
                                AppsFlyerLib.getInstance().setCustomerUserId(activiteJsonObj.getString("uid"));
                                Config.getInstance().setmUser(user);
                                FileUserInfoManager.getInstance().saveUser(user);
                                if (activiteJsonObj.getInt("days") != 0) {
                                    doAppflyerLeft(activiteJsonObj.getInt("days"));
                                }
                                if(activiteJsonObj.getBoolean("new_user")){
                                    doGetLoginType();
                                }
                                callback.onSuccess(resultStr);
                            } else {
                                callback.onFail("");
                                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                            }
                        } catch (Exception e) {
                            SDKLog.e(TAG, "activite error...", e);
                            UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                        }
                    }
                });
    }

    /**
     * Connects a Facebook account with action user.connect: open_code and an open_data JSON string
     * built from Config's stored Facebook user are sent. Config must already hold that Facebook
     * user, since its getters are called without any check.
     */
    public static void doFacebookLogin(String openCode, final HttpRequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user.connect");
        params.put("open_code", openCode);
        JSONObject json = new JSONObject();
        try {
            json.put("access_token",Config.getInstance().getmFaceUser().getToken());
            json.put("id",Config.getInstance().getmFaceUser().getUid());
            json.put("app_id",Config.getInstance().getmFaceUser().getAppid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("gaid", Config.getInstance().getAd());
        // The provider data travels as a single JSON string inside the form fields, with the keys
        // access_token, id and app_id.
        params.put("open_data", json.toString());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("promote", Config.getInstance().getPromoteName());
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG,"url:" +UCommUtil.buildUrl("https://m-api.example/api/index.php",params));
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            SDKLog.d(TAG, "result：" + resultStr);
                            if(resultStr.equals("网络请求数据失败")){
                                callback.onFail("");
                                return ;
                            }
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            if (activiteJsonObj.getBoolean("status")) {
                                // The connect paths build and store no User; they only set the
                                // AppsFlyer customer id from uid and hand the raw body to the
                                // caller.
                                AppsFlyerLib.getInstance().setCustomerUserId(activiteJsonObj.getString("uid"));
                                // onSuccess runs before days and new_user are read, so if either
                                // key is missing the caller has already seen success by the time
                                // the catch sends the login-failed message.
                                callback.onSuccess(resultStr);
                                if (activiteJsonObj.getInt("days") != 0) {
                                    doAppflyerLeft(activiteJsonObj.getInt("days"));
                                }
                                if(activiteJsonObj.getBoolean("new_user")){
                                    // Config's user is not updated in this method, so
                                    // doGetLoginType sends the token of whichever user Config
                                    // already holds at that moment.
                                    doGetLoginType();
                                }

                            } else {
                                callback.onFail("");
                                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                            }
                        } catch (Exception e) {
                            SDKLog.e(TAG, "activite error...", e);
                            UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                        }
                    }
                });
    }

    /**
     * LINE variant of the connect request: the three LINE values are packed into open_data under
     * accessToken, userID and displayName, and the response is handled exactly as in
     * doFacebookLogin.
     */
    public static void doLINELogin(String accessToken,String userID,String displayName,String openCode,final HttpRequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user.connect");
        params.put("open_code",openCode);
        JSONObject json = new JSONObject();
        try {
            json.put("accessToken",accessToken);
            json.put("userID",userID);
            json.put("displayName",displayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("gaid", Config.getInstance().getAd());
        params.put("open_data", json.toString());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("promote", Config.getInstance().getPromoteName());
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG,"url:" +UCommUtil.buildUrl("https://m-api.example/api/index.php",params));
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            SDKLog.d(TAG, "result：" + resultStr);
                            if(resultStr.equals("网络请求数据失败")){
                                callback.onFail("");
                                return ;
                            }
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            if (activiteJsonObj.getBoolean("status")) {
                                AppsFlyerLib.getInstance().setCustomerUserId(activiteJsonObj.getString("uid"));
                                callback.onSuccess(resultStr);
                                if (activiteJsonObj.getInt("days") != 0) {
                                    doAppflyerLeft(activiteJsonObj.getInt("days"));
                                }
                                if(activiteJsonObj.getBoolean("new_user")){
                                    doGetLoginType();
                                }
                            } else {
                                callback.onFail("");
                                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                            }
                        } catch (Exception e) {
                            SDKLog.e(TAG, "activite error...", e);
                            UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                        }
                    }
                });
    }

    /**
     * Google variant of the connect request: userID, clientID and idToken go into open_data, and
     * the response is handled exactly as in doFacebookLogin.
     */
    public static void doGoogleLogin(String userID,String clientID,String idToken,String openCode,final HttpRequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user.connect");
        params.put("open_code",openCode);
        JSONObject json = new JSONObject();
        try {
            json.put("userID",userID);
            json.put("clientID",clientID);
            json.put("idToken",idToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("phone_model", Build.MODEL);
        params.put("phone_brand", Build.BRAND);
        params.put("gaid", Config.getInstance().getAd());
        params.put("open_data", json.toString());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("promote", Config.getInstance().getPromoteName());
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG,"url:" +UCommUtil.buildUrl("https://m-api.example/api/index.php",params));
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            SDKLog.d(TAG, "result：" + resultStr);
                            if(resultStr.equals("网络请求数据失败")){
                                callback.onFail("");
                                return ;
                            }
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            if (activiteJsonObj.getBoolean("status")) {
                                AppsFlyerLib.getInstance().setCustomerUserId(activiteJsonObj.getString("uid"));
                                callback.onSuccess(resultStr);
                                if (activiteJsonObj.getInt("days") != 0) {
                                    doAppflyerLeft(activiteJsonObj.getInt("days"));
                                }
                                if(activiteJsonObj.getBoolean("new_user")){
                                    doGetLoginType();
                                }
                            } else {
                                callback.onFail("");
                                UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                            }
                        } catch (Exception e) {
                            SDKLog.e(TAG, "activite error...", e);
                            UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                        }
                    }
                });
    }




    /**
     * Creates a server order for an item before purchase. The token comes from Config's current
     * user, so a login must have stored one first. goodsId is sent as its decimal text (42 becomes
     * "42"), and coins and developerPayload are passed through unchanged.
     */
    public static void doCreatOrder(final Context context, int goodsId, String goodsName, String coins,String developerPayload, final HttpRequestCallback callback) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "order.create");
        params.put("token", Config.getInstance().getmUser().getToken());
        params.put("coins", coins);
        params.put("developerinfo", developerPayload);
        params.put("game_id", Config.getInstance().getGameId());
        params.put("item_name", goodsName);
        params.put("item_id", goodsId+"");
        params.put("gaid", Config.getInstance().getAd());
        params.put("promote", Config.getInstance().getPromoteName());
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG,"url:" +UCommUtil.buildUrl("https://m-api.example/api/index.php",params));
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            // An empty body is reported through onFail with the order-failed text.
                            if(resultStr.isEmpty()){
                                callback.onFail(context.getResources().getString(R.string.gm_order_creat_failed));
                                return ;
                            }
                            // There is no fixed-text check here: a non-JSON body, including the
                            // network-failure text the login methods compare against, throws in
                            // the constructor below and reaches the catch.
                            SDKLog.d(TAG, "result：" + resultStr);
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            if (activiteJsonObj.getBoolean("status")) {
                                callback.onSuccess(resultStr);
                            } else {
                                // On a false status, the server's errortext is forwarded to the
                                // caller. A missing errortext throws and falls through to the
                                // order-failed text below.
                                callback.onFail(activiteJsonObj.getString("errortext"));
                            }
                        } catch (Exception e) {
                            // Every failure path in this method gives the caller a readable
                            // message from string resources rather than an empty one; the context
                            // is used only to read that string.
                            callback.onFail(context.getResources().getString(R.string.gm_order_creat_failed));
                            SDKLog.e(TAG, "activite error...", e);
                        }
                    }
                });
    }

    /**
     * Fetches game info (download URL, icon, name, play link) for the configured game id with the
     * current user's token, stores it in Config as a Game, and only then decides between success
     * and failure.
     */
    public static void doGetGameURL(final HttpRequestCallback callback) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "game.info");
        params.put("gaid", Config.getInstance().getAd());
        // game.info takes the game id under the key id, while most other actions here use game_id.
        params.put("id", Config.getInstance().getGameId());
        params.put("token", Config.getInstance().getmUser().getToken());
        params.put("promote", Config.getInstance().getPromoteName());
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG,"url:" +UCommUtil.buildUrl("https://m-api.example/api/index.php",params));
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            SDKLog.d(TAG, "doGetGameURL result：" + resultStr);
                            if(resultStr.equals("网络请求数据失败")){
                                callback.onFail("");
                                return ;
                            }
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            if (activiteJsonObj.getBoolean("status")) {
                                Game game = new Game();
                                game.setDown_url(activiteJsonObj.getString("down_url"));
                                game.setGame_icon(activiteJsonObj.getString("game_icon"));
                                game.setGame_name(activiteJsonObj.getString("game_name"));
                                game.setPlay_link(activiteJsonObj.getString("play_link"));
                                // The Game is stored in Config before the download URL is checked,
                                // so Config can hold a game with a blank down_url while the
                                // callback reports failure.
                                Config.getInstance().setmGame(game);
                                // org.json's getString throws on a missing key rather than
                                // returning null, so a missing down_url reaches the catch, while
                                // an empty one goes to onFail here.
                                if(activiteJsonObj.getString("down_url") == null || activiteJsonObj.getString("down_url").isEmpty()){
                                    callback.onFail("");
                                }else {
                                    callback.onSuccess(resultStr);
                                }

                            } else {
                                callback.onFail("");
                            }
                        } catch (Exception e) {
                            SDKLog.e(TAG, "activite error...", e);
                            callback.onFail("");
                        }
                    }
                });
    }

    /**
     * Forwards a store purchase result to the URL passed in receiptStr rather than to the fixed
     * API endpoint. The response code is sent as text (0 becomes "0") along with the purchase data
     * and signature strings.
     */
    public static void doPostPaySucc(String receiptStr, int RESPONSE_CODE ,String INAPP_PURCHASE_DATA ,String INAPP_DATA_SIGNATURE, final HttpRequestCallback callback) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("RESPONSE_CODE", RESPONSE_CODE+"");
        params.put("INAPP_PURCHASE_DATA", INAPP_PURCHASE_DATA);
        params.put("INAPP_DATA_SIGNATURE", INAPP_DATA_SIGNATURE);
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG,"url:" +UCommUtil.buildUrl(receiptStr,params));
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync(receiptStr,
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        SDKLog.e(TAG, "doPostPaySucc OnResponse "+resultStr);
                        // Success requires the body to match this JSON text character for
                        // character: a reply with spaces, another key order or extra fields goes
                        // to onFail with the raw body as the message. There is no try block here,
                        // and equals is called on resultStr, so it must not be null.
                        if(resultStr.equals("{\"status\":true,\"message\":\"success\"}")){
                            callback.onSuccess("success");
                        }else{
                            callback.onFail(resultStr);
                        }
                    }
                });
    }

    /**
     * Reports the player's role status, level, name and server, together with device info and the
     * current user's token; no callback is taken, so the caller never learns the outcome.
     */
    public static void doUpadateRole(String status ,String game_level,String role_name ,String server_id) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "system.update_role");
        params.put("game_id", Config.getInstance().getGameId());
        params.put("token", Config.getInstance().getmUser().getToken());
        params.put("status",status);
        params.put("device_info", Config.getDeviceInfo());
        params.put("game_level",game_level);
        params.put("role_name",role_name);
        params.put("server_id",server_id);
        params.put("gaid", Config.getInstance().getAd());
        params.put("promote", Config.getInstance().getPromoteName());
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG,"url:" +UCommUtil.buildUrl("https://m-api.example/api/index.php",params));
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            SDKLog.d(TAG, "doUpadateRole result：" + resultStr);
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            // The parsed status is not used further; a non-JSON body or a missing
                            // status only produces an error log.
                            activiteJsonObj.getBoolean("status");
                        } catch (Exception e) {
                            SDKLog.e(TAG, "activite error...", e);
                        }
                    }
                });
    }



    /**
     * Sends a completed-registration event to both Facebook App Events and AppsFlyer, with the
     * server-provided login type as the registration method. Both calls use GMSDK.getActivity(),
     * so an activity must be available when the login-type response arrives.
     */
    private static void doAppflyerRegist(String registTpye){
        Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", registTpye);
        AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,parameters);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, registTpye);
        AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(),
                AFInAppEventType.COMPLETE_REGISTRATION,
                eventValue);
    }

    // Reports retention events for day 2, day 3 and day 7 after registration
    private static void doAppflyerLeft(int left){

        // Only 2, 3 and 7 produce events; each sends a Facebook event with fb_success and an
        // AppsFlyer event with the SUCCESS parameter, under matching day names. Example: days 4
        // falls to default and nothing is sent.
        switch (left){
            case 2:{
                Bundle parameters = new Bundle();
                parameters.putString("fb_success", "SUCCESS");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_nextday_left",parameters);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.SUCCESS, "SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(),
                        "af_nextday_left",
                        eventValue);

            }
            // The break sits outside the case braces but still ends the case; without it, control
            // would fall through and also send the day-3 events.
            break;
            case 3:{
                Bundle parameters = new Bundle();
                parameters.putString("fb_success", "SUCCESS");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_thirdday_left",parameters);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.SUCCESS, "SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(),
                        "af_thirdday_left",
                        eventValue);

            }
            break;
            case 7:{
                Bundle parameters = new Bundle();
                parameters.putString("fb_success", "SUCCESS");
                AppEventsLogger.newLogger(GMSDK.getActivity()).logEvent("fb_weekday_left",parameters);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.SUCCESS, "SUCCESS");
                AppsFlyerLib.getInstance().trackEvent(GMSDK.getActivity(),
                        "af_weekday_left",
                        eventValue);

            }
            break;
            default:
                break;
        }
    }

    /**
     * Runs only after a login reply with new_user true. It sends Config's device number without
     * the Android ID fallback the logins use, and reads the token from Config's current user. A
     * true status leads to doAppflyerRegist with login_type; a false status or any error is only
     * logged.
     */
    private static void doGetLoginType(){

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "user.get_login_type");
        params.put("gaid", Config.getInstance().getAd());
        params.put("game_id", Config.getInstance().getGameId());
        params.put("token", Config.getInstance().getmUser().getToken());
        params.put("device_no", Config.getDeviceNo());
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            SDKLog.d(TAG, "doGetLoginType result：" + resultStr);
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            if (activiteJsonObj.getBoolean("status")) {
                                doAppflyerRegist(activiteJsonObj.getString("login_type"));
                            }
                        } catch (Exception e) {
                            SDKLog.e(TAG, "activite error...", e);
                        }
                    }
                });
    }

    /**
     * Sends a page or click log for the given event type and page tag, along with device
     * identifiers and the ad id. It can be called before login, and the response is ignored.
     */
    public static void logClickEvent(String eventType,String pageTag){
        SDKLog.d(TAG, "Config.getAd() :   " +Config.getInstance().getAd());
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "system.user_log_page");
        params.put("game_id", Config.getInstance().getGameId());
        params.put("device_name", DeviceInfo.getDeviceModelName());
        params.put("device_manufacturer", DeviceInfo.getDeviceManufacturerName());
        // isLogin is checked before getmUser so that calls made while logged out send an empty
        // token instead of reading a user.
        params.put("token", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getToken() : "");
        params.put("type", eventType);
        params.put("device_no", Config.getDeviceNo());
        params.put("android_id", Config.getAndroidID());
        params.put("gaid", Config.getInstance().getAd());
        params.put("promote", Config.getInstance().getPromoteName());
        params.put("page_name", pageTag);
        params.put("os", "android");
        // os and version are fixed values; the pay-exception log sends the same pair.
        params.put("version", "14");
        UCommUtil.testMapInfo(params);
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                    }
                });
    }

    /**
     * Reports a payment exception with the given stack text, tagged with payment_code google.
     * token and user_id fall back to empty strings when Config reports no login, and the response
     * is ignored.
     */
    public static void logPayExceptionEvent(String stack_info){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "order.exception");
        params.put("game_id", Config.getInstance().getGameId());
        params.put("payment_code", "google");
        params.put("data", stack_info);
        params.put("device_no", Config.getDeviceNo());
        params.put("android_id", Config.getAndroidID());
        params.put("gaid", Config.getInstance().getAd());
        params.put("device_name", DeviceInfo.getDeviceModelName());
        params.put("device_manufacturer", DeviceInfo.getDeviceManufacturerName());
        params.put("token", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getToken() : "");
        params.put("user_id", Config.getInstance().isLogin() ? Config.getInstance().getmUser().getUid() : "");
        params.put("promote", Config.getInstance().getPromoteName());
        params.put("os", "android");
        params.put("version", "14");
        UCommUtil.testMapInfo(params);
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                    }
                });
    }

    /**
     * Requests share info for share_id and name for the configured game, using the current user's
     * token, so a login must come first; on success the caller gets the raw body.
     */
    public static void getShareInfo(String share_id, String name,final HttpRequestCallback callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "game.share");
        params.put("id", Config.getInstance().getGameId());
        params.put("token", Config.getInstance().getmUser().getToken());
        params.put("promote", Config.getInstance().getPromoteName());
        params.put("share_id", share_id);
        params.put("name", name);
        UCommUtil.testMapInfo(params);
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.postAsync("https://m-api.example/api/index.php",
                params,
                new HttpInvoker.OnResponsetListener() {
                    @Override
                    public void OnResponse(String resultStr) {
                        try {
                            SDKLog.d(TAG, "getShareInfo result：" + resultStr);
                            JSONObject activiteJsonObj = new JSONObject(resultStr);
                            // A false status or a body that is not JSON goes to onFail.
                            if (activiteJsonObj.getBoolean("status")) {
                                callback.onSuccess(resultStr);
                            } else {
                                callback.onFail("");
                            }
                        } catch (Exception e) {
                            SDKLog.e(TAG, "activite error...", e);
                            callback.onFail("");
                        }
                    }
                });
    }

}
