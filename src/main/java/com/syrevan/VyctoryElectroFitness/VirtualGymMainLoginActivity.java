/*
 * Logs an employee in. onCreate fills the email field from the preferences, and the login button
 * posts the typed email and password to the login address. AnswerHandler calls onAccepted only
 * when successLoginUserEmployee is 1. onAccepted stores the four values that other code reads
 * back: the token and employee number for requests, and the email and password for token renewal.
 * A refusal shows the server's dialog and keeps the screen open.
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

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The employee's login: stores email, password, access token and employee number, then closes.
 */
public class VirtualGymMainLoginActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    private EditText editTextEmail;
    private EditText editTextPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        // This is the email of the last successful login, or "" before the first one.
        editTextEmail.setText(prefs.getString("email", ""));

        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                login(editTextEmail.getText().toString(), editTextPassword.getText().toString());
            }
        });
    }

    private void login(final String email, final String password) {

        JSONObject jsonInput = new JSONObject();

        try {

            jsonInput.put("email", email);
            jsonInput.put("password", password);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // No token is set before this call, so the request carries whatever currentToken holds, or
        // an empty Authorization value when it is null.
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, Constants.LOGIN_URL, new StringEntity(jsonInput.toString(), "UTF-8"), new AnswerHandler(this, "successLoginUserEmployee") {

            @Override
            public void onAccepted(JSONObject answer) throws JSONException {

                // Setting the static token first means requests made as soon as this screen closes
                // already use it.
                RestClient.currentToken = answer.getString("accessToken");
                // If the answer has no numFuncionario, getString throws before commit. Nothing is
                // stored and the no-communication dialog appears, but currentToken already holds
                // the new token. commit writes synchronously, so the values are in the preferences
                // before finish returns to the previous screen.
                prefs.edit().putString("email", email).putString("password", password)
                        .putString("accessToken", RestClient.currentToken)
                        .putString("numFuncionario", answer.getString("numFuncionario")).commit();
                finish();
            }
        });
    }
}
