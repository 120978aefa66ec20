/*
 * Stores the last logged-in user's token, uid and nickname as one JSON object in a file in the
 * app's private files directory, through a lazily made singleton. saveUser replaces the whole file
 * each time, and getUser reads it back into a new User. Both need Config to be initialised, since
 * the file path comes from its context. Both log and swallow every error instead of throwing.
 */
package com.gm.castle.sdk.manager;

import com.gm.castle.sdk.base.Config;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Keeps the last logged-in user in the app's private storage, for the auto login at start.
 */
public class FileUserInfoManager {
    private static final String TAG = FileUserInfoManager.class.getName();
    private static final String FILE_NAME = "gm_user.json";
    private static FileUserInfoManager instance;

    public static synchronized FileUserInfoManager getInstance() {
        if (instance == null) {
            instance = new FileUserInfoManager();
        }
        return instance;
    }

    private File getFile() {
        return new File(Config.getInstance().getContext().getFilesDir(), FILE_NAME);
    }

    public void saveUser(User user) {
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put drops a key whose value is null, so a user saved with a null field is
            // later read back as null by getUser.
            json.put("token", user.getToken());
            json.put("uid", user.getUid());
            json.put("nickname", user.getNickname());
            // Opening a new FileOutputStream truncates the file, so each save replaces the user
            // saved before.
            FileOutputStream out = new FileOutputStream(getFile());
            try {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "saveUser error...", e);
        }
    }

    /**
     * The saved user, or null when none was saved or the file cannot be read.
     */
    public User getUser() {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data;
            try {
                // The buffer is sized from the file length, so the loop below fills it exactly.
                data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    // A read may return fewer bytes than asked for, so the loop continues until
                    // the buffer is full.
                    read += in.read(data, read, data.length - read);
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            User user = new User();
            // getString throws when a key is missing, and the catch turns that into null, the same
            // as having no saved user.
            user.setToken(json.getString("token"));
            user.setUid(json.getString("uid"));
            user.setNickname(json.getString("nickname"));
            return user;
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser error...", e);
            return null;
        }
    }
}
