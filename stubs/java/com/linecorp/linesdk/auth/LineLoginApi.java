// Stand-in for the LINE SDK's LineLoginApi: builds the "com.linecorp.stub.LOGIN" Intent and reads
// the answer from the result Intent's extras named by the EXTRA_ constants below.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.stub.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private LineLoginApi() {}

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Log.d("LineLoginApi", "getLoginIntent " + channelId + " " + params.getScopes());
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_SCOPES, String.valueOf(params.getScopes()));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        String uid = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String name = data == null ? null : data.getStringExtra(EXTRA_DISPLAY_NAME);
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
        LineLoginResult r;
        if (token != null && uid != null && name != null) {
            r = new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(new LineAccessToken(token)),
                    new LineProfile(uid, name), null);
        } else if (error != null) {
            r = new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null, new LineApiError(error));
        } else {
            // A null Intent lands here as CANCEL; the LINE SDK reports INTERNAL_ERROR for it.
            r = new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        Log.d("LineLoginApi", "getLoginResultFromIntent " + r.getResponseCode());
        return r;
    }
}
