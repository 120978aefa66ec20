/*
 * Presents the login screen and turns a Facebook, Google or LINE sign-in into a session with the
 * game server, or sends the user to visitor login or a support page. Each provider hands its
 * result back through onActivityResult: Facebook through the CallbackManager and its registered
 * callback, Google and LINE by request code. Each path then shows a loading indicator and calls a
 * GmHttpManager login method, whose success reply goes to doRecheckLogin. That method parses the
 * JSON reply, stores the user in Config and on disk, and opens the game activity; each failure
 * posts message 1 to mHandler to hide the loading indicator.
 */
package com.gm.castle.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gm.castle.OverSeaGameActivity;
import com.gm.castle.R;
import com.gm.castle.sdk.base.Config;
import com.gm.castle.sdk.listenner.HttpRequestCallback;
import com.gm.castle.sdk.manager.FileUserInfoManager;
import com.gm.castle.sdk.manager.GmHttpManager;
import com.gm.castle.sdk.model.FaceUser;
import com.gm.castle.sdk.util.CheckApkExist;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Views are bound and the provider clients built in onCreateView, so onClick and onActivityResult
 * rely on it having run first; callbackManager and mGoogleSignInClient stay null until then.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = LoginFragment.class.getName();


    private TextView mFacebook;
    private TextView mFastLogin;
    private TextView mLINE;
    private ImageView mEmail;

    CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInClient mGoogleSignInClient;
    private TextView mGoogle;

    /**
     * Created with no explicit Looper, so messages run on the looper of the thread that
     * constructed the fragment; failure callbacks post what == 1 here so dismissLoading runs there
     * rather than on the callback's own thread. Any other what value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                baseActivity.dismissLoading();
            }
        }
    };

    /**
     * Request codes let onActivityResult tell the Google result (111) from the LINE result (222);
     * Facebook results are matched by its own CallbackManager instead.
     */
    private static final int RC_SIGN_IN = 111;
    private static final int LINE_SIGN_IN = 222;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.gm_login_normal_view, null, false);
        mFacebook = mContentView.findViewById(R.id.tv_login_by_facebook);
        mFastLogin = mContentView.findViewById(R.id.tv_login_by_fast);
        mGoogle = mContentView.findViewById(R.id.tv_login_by_google);
        mLINE = mContentView.findViewById(R.id.tv_login_by_line);
        mEmail = mContentView.findViewById(R.id.gm_show_email);
        mFacebook.setOnClickListener(this);
        mEmail.setOnClickListener(this);
        mFastLogin.setOnClickListener(this);
        mGoogle.setOnClickListener(this);
        mLINE.setOnClickListener(this);

        // Visitor login needs some device identifier; the button is hidden only when both the
        // device number and the Android ID are null, so either one is enough to keep it visible.
        if (Config.getDeviceNo() == null && Config.getAndroidID() == null) {
            mFastLogin.setVisibility(View.GONE);
        }
        // The same callbackManager must receive onActivityResult, otherwise this registered
        // callback never fires. On success the token, app id and user id are stored in Config as a
        // FaceUser before doLoginVerify starts the server check; cancel and error only log, so no
        // loading indicator is shown for them.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "[facebook]  login..suc...loginResult:" + loginResult.toString());
                        Log.d(TAG, "[facebook]  login..suc...token received");
                        Log.d(TAG, "[facebook]  login..suc...uid:" + loginResult.getAccessToken().getUserId());
                        Log.d(TAG, "[facebook]  login..suc...applicationId:" + loginResult.getAccessToken().getApplicationId());
                        FaceUser faceUser = new FaceUser();
                        faceUser.setToken(loginResult.getAccessToken().getToken());
                        faceUser.setAppid(loginResult.getAccessToken().getApplicationId());
                        faceUser.setUid(loginResult.getAccessToken().getUserId());
                        Config.getInstance().setmFaceUser(faceUser);
                        doLoginVerify();
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "[facebook]  login..cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "[facebook]  login..error..:" + error);
                    }
                }

        );

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // The client is built from getActivity() here, so it exists only after the view is
        // created; the ID token requested through gso is what handleSignInResult later reads from
        // the account.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        return mContentView;
    }
    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, and each branch first logs a click event under its own
        // name before acting.
        if (v.getId() == mFacebook.getId()) {
            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_FACEBOOK_LOGIN_BUTTON");
            SDKLog.d(TAG, "mFacebook...");
            facebookLogin();
        }
         else if (v.getId() == mEmail.getId()) {
            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_CS_BUTTON");
            // The fb query value is 1 when the Facebook app is installed on the device and 0
            // otherwise; the URL is opened with a plain VIEW intent, so whatever app handles such
            // links takes it.
            String url = "https://support.example/kefu/?pageid=YOUR_FACEBOOK_PAGE_ID&appid=YOUR_FACEBOOK_APP_ID&game_id=1675&os=android&promote=17&fb=" + (CheckApkExist.checkFacebookExist(getActivity()) ? "1" : "0")
                    + "&email=support@mail.example&url=https://www.facebook.com/example.page/?modal=admin_todo_tour";
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        } else if (v.getId() == mFastLogin.getId()) {
            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_VISITOR_LOGIN_BUTTON");
            // Reuses the fragment instance looked up through baseActivity for FastLoginFragment
            // instead of constructing a new one here.
            FastLoginFragment fastLogin = (FastLoginFragment) FastLoginFragment.getFragmentByName(
                    baseActivity, FastLoginFragment.class);
            redirectFragment(fastLogin);
        }
         else if (v.getId() == mGoogle.getId()) {
            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_GOOGLE_LOGIN_BUTTON");
            signIn();
        }
        else if (v.getId() == mLINE.getId()) {
            GmHttpManager.logClickEvent("click", "NORMAL_LOGIN_FINE_LOGIN_BUTTON");
            // Only the profile scope is requested; onActivityResult reads the display name and
            // user id from that profile in its SUCCESS branch, so removing the scope would leave
            // those values unavailable.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                            v.getContext(),
                            "YOUR_LINE_CHANNEL_ID",
                            new LineAuthenticationParams.Builder()
                                    .scopes(Arrays.asList(Scope.PROFILE))
                                    .build());
            startActivityForResult(loginIntent, LINE_SIGN_IN);
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void facebookLogin() {
        // A token that is present and unexpired counts as logged in; it is logged out first so the
        // user goes through a fresh login and the callback receives a new token. An absent or
        // expired token goes straight to login. Both branches ask only for public_profile.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (accessToken != null && !accessToken.isExpired());
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called for every request code, since Facebook login results arrive under the SDK's own
        // code and are dispatched by the callbackManager to the callback registered in
        // onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        else if (requestCode == LINE_SIGN_IN) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // SUCCESS starts the server check with the access token, user id and display name;
            // CANCEL only logs; any other code logs the error data, and none of the non-success
            // cases shows a loading indicator.
            switch (result.getResponseCode()) {
                case SUCCESS:

                    // Login successful
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();

                    String name = result.getLineProfile().getDisplayName();
                    String uid = result.getLineProfile().getUserId();

                    // Parameter order is token, uid, name, matching doLineLoginVerify rather than
                    // the order in which the values were read above.
                    doLineLoginVerify(accessToken,uid,name);

                    SDKLog.e("TAG", "accessToken received");
                    SDKLog.e("TAG", "name :   "+name);
                    SDKLog.e("TAG", "uid :   "+uid);
                    break;

                case CANCEL:
                    // Login canceled by user.
                    SDKLog.e("ERROR", "LINE Login Canceled by user.");
                    break;

                default:
                    // Login canceled due to other error.
                    SDKLog.e("ERROR", "Login FAILED!");
                    SDKLog.e("ERROR", result.getErrorData().toString());
            }
        }
    }
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in failed or was cancelled, which skips
            // the server call and only logs the status code and messages.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully.
            String token = account.getIdToken();
            String uid = account.getId();

            SDKLog.e(TAG, "token received");
            SDKLog.e(TAG, "uid: "+uid);
            // Argument order is uid, client id, ID token; the client id passed here is the same
            // string given to requestIdToken in onCreateView.
            doGoogleLoginVerify(uid,"YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com",token);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            Log.w(TAG, "signInResult:failed code=" + e.getLocalizedMessage());
            Log.w(TAG, "signInResult:failed code=" + e.getMessage());
        }
    }

    /**
     * Verifies the Facebook login with the server.
     */
    private void doLoginVerify() {
        // Loading is shown before the request; on failure it is hidden through mHandler, while on
        // success doRecheckLogin either hides it (rejected or unreadable reply) or finishes the
        // activity.
        baseActivity.showLoading();
        GmHttpManager.doFacebookLogin("facebook", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                //do check login
                doRecheckLogin(result);

            }

            @Override
            public void onFail(String result) {
                // what = 1 is the only code mHandler acts on, and it dismisses the loading
                // indicator.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same flow as doLoginVerify, but the LINE token, user id and display name are passed along
     * with the provider name line.
     */
    private void doLineLoginVerify(String token,String uid, String name) {
        baseActivity.showLoading();
        GmHttpManager.doLINELogin(token,uid,name, "line", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                //do check login
                doRecheckLogin(result);

            }

            @Override
            public void onFail(String result) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same flow again for Google, passing uid, client id and ID token with the provider name
     * google.
     */
    private void doGoogleLoginVerify(String uid, String clientId, String idToken) {
        baseActivity.showLoading();
        GmHttpManager.doGoogleLogin(uid,clientId,idToken, "google", new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                //do check login
                doRecheckLogin(result);

            }

            @Override
            public void onFail(String result) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 请求登录，检测是否登录成功
     *
     * @param result
     */
    private void doRecheckLogin(String result) {
        try {

            SDKLog.d(TAG, "result：" + result);
            // A reply that is not valid JSON, lacks a status key, or has a status that cannot be
            // read as a boolean throws and lands in the catch below, which only hides the loading
            // indicator.
            JSONObject jsonObject = new JSONObject(result);
            boolean loginStatus = jsonObject.getBoolean("status");
            if (loginStatus) {
                // Other channel account login success.
                User onlineUser = new User();
                // All three fields are required; if any is absent getString throws after status
                // was already true, so nothing is stored in Config or on disk and the user stays
                // on the login view.
                onlineUser.setToken(jsonObject.getString("token"));
                onlineUser.setUid(jsonObject.getString("uid"));
                onlineUser.setNickname(jsonObject.getString("nickname"));

                // set current user
                Config.getInstance().setmUser(onlineUser);

                //save user to local
                FileUserInfoManager.getInstance().saveUser(onlineUser);

                SDKLog.e(TAG, "User : " + Config.getInstance().getmUser().toString());
                // after login to jump game
                baseActivity.goToActivity(OverSeaGameActivity.class, "test");

                // The game activity is started before this fragment and its host activity are
                // finished, so the login activity is closed once the game opens; the loading
                // indicator is not dismissed separately on this path.
                dofinish();
                baseActivity.finish();

            } else {
                //show login view;
                Message msg = new Message();
                // A false status leaves the user on the login view; only the loading indicator is
                // hidden.
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged each time the fragment resumes, not only on first display, so returning from a
        // provider's login screen logs the event again.
        GmHttpManager.logClickEvent("whole", "NORMAL_LOGIN_WHOLE");
    }
}
