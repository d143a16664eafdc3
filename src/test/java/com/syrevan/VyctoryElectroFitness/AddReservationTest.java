/*
 * Robolectric tests of adding a booking from the block screen. Each test queues answers for the
 * named requests, opens the block screen, and picks an add menu item. It then builds
 * AddReservationActivity from the Intent the block screen started, so the add screen gets the same
 * extras as in the app. The tests check the JSON the screen sent, its result code and what the
 * block screen does with that result.
 */
package com.syrevan.VyctoryElectroFitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrevan.VyctoryElectroFitness.library.ConstantsNew;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AddReservationTest extends BlockScreenTestBase {

    /**
     * Requests are told apart by this method name, which is both the key for queued answers and
     * the key for reading back sent requests.
     */
    static final String ADD = "addRoomReservation";

    AddReservationActivity openAddScreen(ShadowActivity.IntentForResult started) {

        // The block screen must start the add screen with request code 2000.
        assertEquals(2000, started.requestCode);
        return Robolectric.buildActivity(AddReservationActivity.class, started.intent).setup().get();
    }

    @Test
    public void theAddScreenSavesAMemberInTheChosenSlot() throws Exception {

        server.answer(BLOCK, defaultBlock());
        // Answers are served in queue order. The first save is refused, and the second, as
        // requests(ADD).get(1) below, is accepted.
        server.answer(ADD, "{\"successAddRoomReservation\":0,\"title\":\"Sócio desconhecido\",\"message\":\"Não existe o sócio 999.\"}", success(ADD));
        open();
        select(R.id.itemAdd);
        AddReservationActivity add = openAddScreen(shadowOf(screen).getNextStartedActivityForResult());
        // On the pre-reservations tab, the item titles the add screen "Adicionar Pré-Reserva".
        assertEquals("Adicionar Pré-Reserva", add.getSupportActionBar().getTitle());

        ((EditText) add.findViewById(R.id.editTextNumSocio)).setText("999");
        // The refusal shows the server's message and leaves the screen open for a second try.
        assertEquals("Não existe o sócio 999.", shadowOf(clickAndWaitForDialog(add.findViewById(R.id.buttonSave))).getMessage());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.editTextNumSocio)).setText("104");
        ((Spinner) add.findViewById(R.id.spinnerHours)).setSelection(1);
        ((EditText) add.findViewById(R.id.editTextObs)).setText("Primeira vez");
        add.findViewById(R.id.buttonSave).performClick();
        waitFor(add::isFinishing);

        JSONObject sent = server.requests(ADD).get(1).body();
        // Trace: block day 2027-01-11 plus spinner entry 1, "09:30", gives "2027-01-11 09:30:00".
        // Gym 1, type 3 and employee 7 come from the extras and the preferences, member 104 from
        // the field. The empty name leaves two spaces.
        assertEquals("2027-01-11 09:30:00 1 3 104  Primeira vez 7", sent.getString("dataInicio") + " " + sent.getInt("fk_idGinasio") + " "
                + sent.getInt("fk_idTiposReserva") + " " + sent.getInt("fk_numSocio") + " " + sent.getString("nome") + " "
                + sent.getString("observacoes") + " " + sent.getString("fk_numFuncionarioAtribuidor"));
        // 2001 is what the block screen receives when this screen closes.
        assertEquals(2001, shadowOf(add).getResultCode());
    }

    @Test
    public void theAddMenuStillOpensTheAddScreenWhenTheFirstLoadFailed() throws Exception {

        // With no answer queued, the block load fails, as in the no-communication case of
        // BlockScreenTest. The add item still opens the add screen.
        server.answer(BLOCK);
        open();
        assertTrue(menu().findItem(R.id.showAddReservation).isVisible());
        select(R.id.itemAdd);
        assertEquals(AddReservationActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void anAddedGuestReloadsTheBlockAndTellsTheCaller() throws Exception {

        // Two answers are queued for the two loads: the first load and the reload after the add.
        // The second contains the guest as a reservation with member 0.
        server.answer(BLOCK, defaultBlock(), block(1, row(1, 0, 101, "João Silva"), row(0, 5, 0, "Carla Convidada")));
        server.answer(ADD, success(ADD));
        open();
        // Tab 1 is the reservations tab, the only one where the add-guest item is shown.
        tabHost().setCurrentTab(1);
        select(R.id.itemAddGuest);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        AddReservationActivity add = openAddScreen(started);
        // In guest mode the member-number field is hidden and the name field is used.
        assertEquals(View.GONE, add.findViewById(R.id.editTextNumSocio).getVisibility());

        ((EditText) add.findViewById(R.id.editTextNome)).setText("Carla Convidada");
        add.findViewById(R.id.buttonSave).performClick();
        waitFor(add::isFinishing);
        JSONObject sent = server.requests(ADD).get(0).body();
        // A guest is sent member 0, the typed name and the first spinner entry, 09:00.
        assertEquals("0 Carla Convidada 2027-01-11 09:00:00", sent.getInt("fk_numSocio") + " " + sent.getString("nome") + " " + sent.getString("dataInicio"));

        // Passing the add screen's 2001 back as the app would makes the block screen reload. The
        // test waits until the new count appears in the tab label.
        shadowOf(screen).receiveResult(started.intent, shadowOf(add).getResultCode(), null);
        waitFor(() -> tabLabel(1).equals("Reservas(1)"));
        assertEquals("Reservas(1)", tabLabel(1));
        assertTrue(list().getAdapter().getCount() == 1);

        screen.onBackPressed();
        // After a reload, closing reports OPEN_BLOCK_DETAILS_RELOAD rather than NO_RELOAD, so the
        // caller knows to refresh.
        assertEquals(ConstantsNew.OPEN_BLOCK_DETAILS_RELOAD, shadowOf(screen).getResultCode());
    }
}
