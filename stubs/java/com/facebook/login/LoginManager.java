// Stand-in for the Facebook Login SDK's LoginManager (not served here). Facebook can't be asked
// here, so a log-in asks the person at the device in a plain dialog and nothing goes over the
// network: Continue answers with an access token made on the device (one per device, kept in its
// preferences, so the same person comes back as the same user), Cancel answers cancelled. As with
// the real one, the answer comes back through the fragment's onActivityResult, which hands it to
// the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public final class LoginManager {

    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"))));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        SharedPreferences prefs = fragment.getActivity().getSharedPreferences("facebook_login", Context.MODE_PRIVATE);
        if (!prefs.contains("access_token")) {
            prefs.edit().putString("access_token", UUID.randomUUID().toString()).apply();
        }
        Intent token = new Intent().putExtra("access_token", prefs.getString("access_token", null));
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage("Log in with Facebook?")
                .setPositiveButton("Continue", (dialog, which) -> fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, token))
                .setNegativeButton("Cancel", (dialog, which) -> fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null))
                .setOnCancelListener(dialog -> fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null))
                .show();
    }
}
