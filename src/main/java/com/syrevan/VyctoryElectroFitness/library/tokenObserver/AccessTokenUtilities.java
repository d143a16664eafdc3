/*
 * Renews the access token by logging in again with the email and password the login screen stored.
 * A single process-wide instance keeps the list of observers waiting for the outcome. Callers
 * register before calling generateAccessToken. When the answer arrives, the list is emptied and
 * each observer is told once: 1 after the new token is set in RestClient and the preferences, and
 * 0 on a refusal, an unreadable answer or a failed request. The progress dialog is dismissed on
 * every outcome.
 */
package com.syrevan.VyctoryElectroFitness.library.tokenObserver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.VyctoryElectroFitness.library.Constants;
import com.syrevan.VyctoryElectroFitness.library.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Renews the access token by logging in again with the stored email and password, then tells each
 * registered observer once: 1 when the new token is stored, 0 when the login was refused or the
 * server could not be reached.
 */
public class AccessTokenUtilities implements Subject {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AccessTokenUtilities instance;

    /**
     * All callers share this list, and the registration check keeps each observer in it once.
     */
    private final List<TokenObserver> observers = new ArrayList<TokenObserver>();

    public static synchronized AccessTokenUtilities getInstance() {

        if (instance == null) {

            instance = new AccessTokenUtilities();
        }

        return instance;
    }

    @Override
    public void registerObserver(TokenObserver observer) {

        // contains compares with equals, so an equal observer registered twice is told once.
        if (!observers.contains(observer)) {

            observers.add(observer);
        }
    }

    @Override
    public void notifyObservers(Integer res) {

        // Copying then clearing means each registration is answered once. An observer that
        // registers again inside onTokenChange waits for the next renewal, and the loop never
        // changes the list it iterates.
        List<TokenObserver> toTell = new ArrayList<TokenObserver>(observers);
        observers.clear();

        for (TokenObserver observer : toTell) {

            observer.onTokenChange(res);
        }
    }

    /**
     * activity is used only for the isFinishing check; context supplies the preferences and the
     * request. If the values read here are missing, the login is sent with empty strings.
     */
    public void generateAccessToken(Activity activity, Context context, final ProgressDialog progressDialog) {

        final SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        JSONObject jsonInput = new JSONObject();

        try {

            jsonInput.put("email", prefs.getString("email", ""));
            jsonInput.put("password", prefs.getString("password", ""));
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // No dialog is shown for a finishing activity. dismiss is still called in both callbacks.
        if (!activity.isFinishing()) {

            progressDialog.show();
        }

        RestClient.postJson(context, Constants.BASE_URL, Constants.LOGIN_URL, new StringEntity(jsonInput.toString(), "UTF-8"), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Dismissing first closes the dialog whichever branch follows.
                progressDialog.dismiss();

                try {

                    JSONObject jsonResponse = new JSONObject(new String(response, "UTF-8"));

                    // A missing key or a body that is not JSON ends in the catch, then in
                    // notifyObservers(0).
                    if (jsonResponse.getInt("successLoginUserEmployee") == 1) {

                        RestClient.currentToken = jsonResponse.getString("accessToken");
                        prefs.edit().putString("accessToken", RestClient.currentToken).commit();
                        notifyObservers(1);
                        // Returning here skips the call below, so observers get exactly one
                        // result.
                        return;
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                notifyObservers(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                progressDialog.dismiss();
                notifyObservers(0);
            }
        });
    }
}
