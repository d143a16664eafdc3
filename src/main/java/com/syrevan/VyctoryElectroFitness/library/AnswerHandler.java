/*
 * Each request gets a subclass built with its screen and the name of the success key in the
 * answer. onSuccess decodes the body as UTF-8 JSON and reads that key as an int. When the value is
 * 1 it calls onAccepted; any other value shows the answer's title and message. Any exception shows
 * the no-communication dialog. Causes include a body that is not JSON, a missing key and an
 * exception thrown inside onAccepted. An HTTP failure shows the same dialog.
 */
package com.syrevan.VyctoryElectroFitness.library;

import android.app.Activity;
import android.app.AlertDialog;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.VyctoryElectroFitness.R;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * The answer to a screen's request: onAccepted runs when the answer's success key is 1; a refusal
 * shows the server's title and message, and no readable answer the no-communication message.
 */
public abstract class AnswerHandler extends AsyncHttpResponseHandler {

    private final Activity activity;
    private final String successKey;

    /**
     * The activity supplies both the dialog's window and the string resources, so it must still be
     * showing when the answer arrives.
     */
    public AnswerHandler(Activity activity, String successKey) {

        this.activity = activity;
        this.successKey = successKey;
    }

    public abstract void onAccepted(JSONObject answer) throws JSONException;

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

        try {

            JSONObject answer = new JSONObject(new String(response, "UTF-8"));

            // getInt throws when the key is missing, and that case ends in the catch below.
            if (answer.getInt(successKey) == 1) {

                onAccepted(answer);
            } else {

                showMessage(answer.getString("title"), answer.getString("message"));
            }
        } catch (Exception e) {

            // This also catches failures inside onAccepted. Whatever onAccepted did before
            // throwing stays done, and the user still sees the no-communication dialog.
            e.printStackTrace();
            showMessage(activity.getString(R.string.no_comunication), activity.getString(R.string.no_comunication_message));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        showMessage(activity.getString(R.string.no_comunication), activity.getString(R.string.no_comunication_message));
    }

    private void showMessage(String title, String message) {

        // A null listener on Ok means the button only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
    }
}
