package com.syrevan.VyctoryElectroFitness;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syrevan.VyctoryElectroFitness.library.Constants;
import com.syrevan.VyctoryElectroFitness.library.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Sends an app notification to the clients or employees handed over in the preferences
 * TypeOfRequest and arrayOfClientOrEmployee.
 */
public class VirtualGymNotificationSendNew extends AppCompatActivity {

    private SharedPreferences prefs;
    private EditText editTextSubject;
    private EditText editTextMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_send);

        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        editTextSubject = (EditText) findViewById(R.id.editTextSubject);
        editTextMessage = (EditText) findViewById(R.id.editTextMessage);

        findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendNotification();
            }
        });
    }

    private void sendNotification() {

        JSONObject jsonInput = new JSONObject();

        try {

            jsonInput.put("TypeOfRequest", prefs.getString("TypeOfRequest", ""));
            jsonInput.put("arrayOfClientOrEmployee", new JSONArray(prefs.getString("arrayOfClientOrEmployee", "[]")));
            jsonInput.put("assunto", editTextSubject.getText().toString());
            jsonInput.put("mensagem", editTextMessage.getText().toString());
            jsonInput.put("fk_numFuncionario", prefs.getString("numFuncionario", ""));
        } catch (Exception e) {

            e.printStackTrace();
        }

        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, Constants.URL_POST_SEND_MULTIPLE_NOTIFICATION, new StringEntity(jsonInput.toString(), "UTF-8"), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {

                    JSONObject jsonResponse = new JSONObject(new String(response, "UTF-8"));

                    if (jsonResponse.getInt("successSendNotificationToMultipleClients") == 1) {

                        setResult(RESULT_OK);
                        finish();
                    } else {

                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"));
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });
    }

    private void showAlertDialogMessage(String title, String message) {

        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
    }
}
