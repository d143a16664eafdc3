/*
 * Adds one booking to a block from the extras of the Intent that starts it. onCreate shows the
 * day, hides the member-number field for a guest or the name field for a member, and lists the
 * start times in the spinner. The save button calls addReservation, which checks the member
 * number, builds the JSON body and posts it with the stored access token. AnswerHandler runs
 * onAccepted only when successAddRoomReservation is 1. A refusal or a failed request shows a
 * dialog and leaves the screen open, so the user can correct the input and save again.
 */
package com.syrevan.VyctoryElectroFitness;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevan.VyctoryElectroFitness.library.AnswerHandler;
import com.syrevan.VyctoryElectroFitness.library.Constants;
import com.syrevan.VyctoryElectroFitness.library.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Adds a member, or a guest by name, to one slot of a block; closes with result 2001 once the
 * server has stored it.
 */
public class AddReservationActivity extends AppCompatActivity {

    private boolean guest;
    private EditText editTextNumSocio;
    private EditText editTextNome;
    private EditText editTextObs;
    private Spinner spinnerHours;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_reservation);

        // The extras must be present. The click listener reads dataInicio, fk_idGinasio and
        // idTiposReserva from this final bundle only when the button is pressed.
        final Bundle b = getIntent().getExtras();
        getSupportActionBar().setTitle(b.getString("getSupportActionBarName"));
        guest = b.getBoolean("guest");

        ((TextView) findViewById(R.id.textViewDay)).setText(b.getString("data"));
        editTextNumSocio = findViewById(R.id.editTextNumSocio);
        editTextNome = findViewById(R.id.editTextNome);
        editTextObs = findViewById(R.id.editTextObs);
        spinnerHours = findViewById(R.id.spinnerHours);

        (guest ? editTextNumSocio : editTextNome).setVisibility(View.GONE);

        // These strings are the slot start times; the selected one is appended to the block's date
        // when the request is built.
        ArrayList<String> listStartDates = b.getStringArrayList("listStartDates");
        spinnerHours.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listStartDates));

        findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                addReservation(b.getString("dataInicio"), b.getInt("fk_idGinasio"), b.getInt("idTiposReserva"));
            }
        });
    }

    private void addReservation(String dataInicio, int fk_idGinasio, int idTiposReserva) {

        String numSocio = editTextNumSocio.getText().toString().trim();

        // Guests skip the check. For members the text must be something Integer.parseInt accepts,
        // so the parse at the fk_numSocio line cannot throw; an empty field fails isInteger and
        // shows the toast.
        if (!guest && !VirtualGymCalendarActivity.isInteger(numSocio)) {

            Toast.makeText(this, "Indique o número de sócio", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        JSONObject jsonInput = new JSONObject();

        // Example: dataInicio "2027-01-11 09:00:00" and the selected entry "09:30" give
        // "2027-01-11 09:30:00". If dataInicio is shorter than ten characters, substring throws,
        // the catch below prints it, and the request still goes out with only the keys put before
        // the failure.
        try {

            // The chosen slot starts on the block's day at the chosen "HH:mm".
            jsonInput.put("dataInicio", dataInicio.substring(0, 10) + " " + spinnerHours.getSelectedItem() + ":00");
            jsonInput.put("fk_idGinasio", fk_idGinasio);
            jsonInput.put("fk_idTiposReserva", idTiposReserva);
            // A guest is sent member number 0 with the typed name; a member is sent the number and
            // an empty name.
            jsonInput.put("fk_numSocio", guest ? 0 : Integer.parseInt(numSocio));
            jsonInput.put("nome", guest ? editTextNome.getText().toString().trim() : "");
            jsonInput.put("observacoes", editTextObs.getText().toString());
            // This is the employee number the login screen stored; it is "" when none is stored.
            jsonInput.put("fk_numFuncionarioAtribuidor", prefs.getString("numFuncionario", ""));
        } catch (Exception e) {

            e.printStackTrace();
        }

        // currentToken is static, so this token also goes out with every later request through
        // RestClient until something replaces it.
        RestClient.currentToken = prefs.getString("accessToken", "accessToken");
        RestClient.postJson(getApplicationContext(), Constants.BASE_URL, "apiCalendarAndSchedule.php?method=addRoomReservation", new StringEntity(jsonInput.toString(), "UTF-8"), new AnswerHandler(this, "successAddRoomReservation") {

            @Override
            public void onAccepted(JSONObject answer) throws JSONException {

                // The block screen that started this one receives 2001 and reloads the block.
                setResult(2001);
                finish();
            }
        });
    }
}
