/*
 * Sends one notification to the recipients that a caller wrote into the shared preferences before
 * starting this screen. NotificationsUtilites, for example, writes "CLIENT" and "[104]". The send
 * button builds a body from those two values, the subject, the message and the stored employee
 * number, then posts it with the stored token. Only when successSendNotificationToMultipleClients
 * is 1 does the screen set RESULT_OK and close. The preference keys are not cleared afterwards, so
 * a later opening reuses them unless its caller writes new ones.
 */
package com.syrevan.VyctoryElectroFitness;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.syrevan.VyctoryElectroFitness.library.AnswerHandler;
import com.syrevan.VyctoryElectroFitness.library.Constants;
import com.syrevan.VyctoryElectroFitness.library.RestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        editTextSubject = findViewById(R.id.editTextSubject);
        editTextMessage = findViewById(R.id.editTextMessage);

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

            // Stays "" when no caller has written it.
            jsonInput.put("TypeOfRequest", prefs.getString("TypeOfRequest", ""));
            // The stored text must parse as a JSON array, such as "[104]"; "[]" is used when the
            // key is absent. If parsing fails, the catch skips the subject, message and employee
            // number, and the request goes out without them.
            jsonInput.put("arrayOfClientOrEmployee", new JSONArray(prefs.getString("arrayOfClientOrEmployee", "[]")));
            jsonInput.put("assunto", editTextSubject.getText().toString());
            jsonInput.put("mensagem", editTextMessage.getText().toString());
            jsonInput.put("fk_numFuncionario", prefs.getString("numFuncionario", ""));
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The token saved at login or renewal is used, or the literal default when none is stored.
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, Constants.URL_POST_SEND_MULTIPLE_NOTIFICATION, new StringEntity(jsonInput.toString(), "UTF-8"), new AnswerHandler(this, "successSendNotificationToMultipleClients") {

            @Override
            public void onAccepted(JSONObject answer) throws JSONException {

                // A caller that started this screen for a result, such as NotificationsUtilites
                // with request code 1000, gets RESULT_OK only after the server has accepted the
                // notification.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
