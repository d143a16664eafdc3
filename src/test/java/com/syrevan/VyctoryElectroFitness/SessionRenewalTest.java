/*
 * Checks how the block screen handles a block request answered with status 401. It logs in again
 * with the stored email and password, stores the new token and repeats the request. If that login
 * is refused, it drops the stored password and hands over to the login screen. The second test
 * then logs in there, using the second queued login answer.
 */
package com.syrevan.VyctoryElectroFitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionRenewalTest extends BlockScreenTestBase {

    static final String LOGIN = "loginUserEmployee";
    /**
     * A body with status 401 and no success flag. It arrives with HTTP 200, since FakeServer sends
     * 200 for every queued answer.
     */
    static final String EXPIRED = "{\"status\":401,\"message\":\"Sessão expirada\"}";

    @Test
    public void anExpiredTokenIsRenewedAndTheRefusedRequestRepeated() throws Exception {

        // The first block request gets the expired answer, and the repeat gets the default block.
        server.answer(BLOCK, EXPIRED, defaultBlock());
        server.answer(LOGIN, "{\"successLoginUserEmployee\":1,\"accessToken\":\"token-2\",\"numFuncionario\":\"7\"}");
        open();
        waitFor(() -> tabHost().getTabWidget() != null);

        JSONObject login = server.requests(LOGIN).get(0).body();
        assertEquals("rita@ginasio.example treino123", login.getString("email") + " " + login.getString("password"));
        // The repeat is the second block request, and it carries the new token in the
        // Authorization header.
        assertEquals("token-2", server.requests(BLOCK).get(1).authorization);
        assertEquals("token-2", prefs.getString("accessToken", ""));
        // Two pre-reservations in the default block show that the repeated request's answer was
        // loaded.
        assertEquals("Pré-Reservas(2)", tabLabel(0));
    }

    @Test
    public void aRefusedRenewalEndsTheSessionOnTheLoginScreen() throws Exception {

        server.answer(BLOCK, EXPIRED);
        // The first login answer refuses the renewal. The second is used later for the login made
        // on the login screen.
        server.answer(LOGIN, "{\"successLoginUserEmployee\":0,\"title\":\"Login inválido\",\"message\":\"Palavra-passe errada.\"}",
                "{\"successLoginUserEmployee\":1,\"accessToken\":\"token-3\",\"numFuncionario\":\"9\"}");
        open();
        waitFor(() -> screen.isFinishing());

        assertTrue(screen.isFinishing());
        // The password is removed, while the email stays, as the login screen's field shows next.
        assertFalse(prefs.contains("password"));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(VirtualGymMainLoginActivity.class.getName(), started.getComponent().getClassName());

        // Logging in there again stores a new session.
        VirtualGymMainLoginActivity loginScreen = Robolectric.buildActivity(VirtualGymMainLoginActivity.class, started).setup().get();
        assertEquals("rita@ginasio.example", ((EditText) loginScreen.findViewById(R.id.editTextEmail)).getText().toString());
        ((EditText) loginScreen.findViewById(R.id.editTextPassword)).setText("treino123");
        loginScreen.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> loginScreen.isFinishing());

        // get(1) is the login screen's request, made after the refused renewal.
        assertEquals("treino123", server.requests(LOGIN).get(1).body().getString("password"));
        // The new token, employee number and password replace the old ones in the stored login.
        assertEquals("token-3 9 treino123", prefs.getString("accessToken", "") + " " + prefs.getString("numFuncionario", "") + " " + prefs.getString("password", ""));
    }
}
