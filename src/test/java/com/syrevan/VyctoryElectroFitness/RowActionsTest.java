/*
 * Exercises the per-row actions of the block screen against FakeServer: ticking presence and
 * undoing it when the server refuses or gives no answer, removing a pre-reservation, and blocking
 * and unblocking a client. Each test queues the block answers in the order the screen loads them,
 * so the reload after an action receives the next body. The tests detect reloads by the counts in
 * the tab labels or by counting block requests. They check both the request bodies the server
 * recorded and the rows the adapter draws afterwards.
 */
package com.syrevan.VyctoryElectroFitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;

import com.syrevan.VyctoryElectroFitness.library.ConstantsNew;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RowActionsTest extends BlockScreenTestBase {

    /**
     * Method name of the presence update, used to queue its answers and to find its requests.
     */
    static final String CONFIRM = "updateConfirmationStatusOfReservation";

    @Test
    public void tickingPresenceStoresItOnTheServer() throws Exception {

        server.answer(BLOCK, defaultBlock());
        server.answer(CONFIRM, success(CONFIRM));
        open();
        // Tab 1 lists the reservations, and its first row is the one with reservation id 1.
        tabHost().setCurrentTab(1);
        row(0).findViewById(R.id.checkBoxGroupClasses).performClick();
        waitForRequests(CONFIRM, 1);

        JSONObject sent = server.requests(CONFIRM).get(0).body();
        assertEquals(1, sent.getInt("idReservasTipoHorario"));
        assertEquals(1, sent.getInt("confirmadoPorProf"));
        // The row is fetched again so the label comes from the adapter's data after the answer.
        assertEquals("Presente", text(row(0), R.id.checkBoxGroupClasses));
    }

    @Test
    public void aRefusedOrUnansweredConfirmationIsUndoneWithAMessage() throws Exception {

        server.answer(BLOCK, defaultBlock());
        // A reply with success 0 carries the text that the screen shows in a toast.
        server.answer(CONFIRM, "{\"successUpdateConfirmationStatusOfReservation\":0,\"title\":\"Erro\",\"message\":\"A reserva já não existe.\"}");
        open();
        tabHost().setCurrentTab(1);
        row(0).findViewById(R.id.checkBoxGroupClasses).performClick();
        waitFor(() -> "A reserva já não existe.".equals(ShadowToast.getTextOfLatestToast()));

        // The tick is undone, and the label returns to the one for an unconfirmed reservation.
        assertFalse(((CheckBox) row(0).findViewById(R.id.checkBoxGroupClasses)).isChecked());
        assertEquals("Confirmar Presença", text(row(0), R.id.checkBoxGroupClasses));

        // With no bodies queued the server replies 503, and the screen's toast for that starts
        // with Lamentamos.
        server.answer(CONFIRM);
        row(0).findViewById(R.id.checkBoxGroupClasses).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Lamentamos"));
        assertFalse(((CheckBox) row(0).findViewById(R.id.checkBoxGroupClasses)).isChecked());
    }

    @Test
    public void removingAPreReservationReloadsTheBlockAndTellsTheCaller() throws Exception {

        // The second block body lacks the first pre-reservation and is what the reload after the
        // delete returns, so the pre-reservation count drops from 2 to 1.
        server.answer(BLOCK, defaultBlock(), block(1, row(2, 1, 102, "Ana Maria Conceição"), row(0, 2, 103, "Pedro Gonçalves")));
        server.answer("deleteRoomReservation", success("deleteRoomReservation"));
        open();
        // Tab 0 holds the pre-reservations in mode 1, so this removes the row with pre-reservation
        // id 1.
        row(0).findViewById(R.id.buttonRemove).performClick();
        waitFor(() -> tabLabel(0).equals("Pré-Reservas(1)"));

        JSONObject sent = server.requests("deleteRoomReservation").get(0).body();
        assertEquals(1, sent.getJSONObject("reservationData").getInt("id"));
        assertEquals(1, sent.getInt("modoReserva"));
        assertEquals("Pré-Reservas(1)", tabLabel(0));
        assertEquals("Ana Maria Conceição", text(row(0), R.id.itemTextViewNome));

        // After a change, the result set on leaving is OPEN_BLOCK_DETAILS_RELOAD, which tells the
        // caller the block changed.
        screen.onBackPressed();
        assertEquals(ConstantsNew.OPEN_BLOCK_DETAILS_RELOAD, shadowOf(screen).getResultCode());
    }

    @Test
    public void aReloadRelabelsTheTabsOfTheFirstLoadWhenTheBlocksModeHasChanged() throws Exception {

        // The first load is mode 0 with two reservations. The reload is mode 1 with one
        // pre-reservation and one reservation, yet tab 0 still reads Reservas(1), counting
        // reservations as in the first load's layout.
        server.answer(BLOCK, block(0, row(0, 4, 104, "Marta Sousa"), row(0, 5, 105, "Luís Fernandes")), block(1, row(1, 0, 101, "João Silva"), row(0, 5, 105, "Luís Fernandes")));
        server.answer("deleteRoomReservation", success("deleteRoomReservation"));
        open();
        row(0).findViewById(R.id.buttonRemove).performClick();
        waitForRequests(BLOCK, 2);
        assertEquals("Reservas(1)", tabLabel(0));

        // Reopened in mode 1, the reload comes back in mode 0 with one reservation. Both tabs of
        // the first load remain, with 0 pre-reservations and 1 reservation.
        server.answer(BLOCK, defaultBlock(), block(0, row(0, 2, 103, "Pedro Gonçalves")));
        open();
        tabHost().setCurrentTab(1);
        row(0).findViewById(R.id.buttonRemove).performClick();
        // Four, because the request list spans both openings in this test.
        waitForRequests(BLOCK, 4);
        assertEquals("Pré-Reservas(0) Reservas(1)", tabLabel(0) + " " + tabLabel(1));
    }

    @Test
    public void blockingAClientForAWeekShowsTheDateAndUnblockingLiftsIt() throws Exception {

        Calendar weekAhead = Calendar.getInstance();
        weekAhead.add(Calendar.DAY_OF_MONTH, 7);
        // The reload's block date is a week from today in yyyy-MM-dd, and the row is expected to
        // show it as dd-MM-yyyy.
        String until = new SimpleDateFormat("yyyy-MM-dd").format(weekAhead.getTime());
        // Bodies in load order: the first load, the reload after blocking where client 101 carries
        // the date and is the only row, and the reload after unblocking without a date.
        server.answer(BLOCK, defaultBlock(),
                block(1, row(1, 0, 101, "João Silva").put("dataBloqueioPreReservasMobile", until)), defaultBlock());
        server.answer("blockClientMakePreReservationsToGroupClasses", success("blockClientMakePreReservationsToGroupClasses"));
        server.answer("removeBlockClientMakePreReservationsToGroupClasses", success("removeBlockClientMakePreReservationsToGroupClasses"));
        open();

        row(0).findViewById(R.id.buttonBlock).performClick();
        // Item 0 of the period dialog is the choice that the request shows as seven days.
        shadowOf(latestDialog()).clickOnItem(0);
        waitFor(() -> tabLabel(0).equals("Pré-Reservas(1)"));

        JSONObject sent = server.requests("blockClientMakePreReservationsToGroupClasses").get(0).body();
        assertEquals("7 101", sent.getInt("periodInDays") + " " + sent.getInt("fk_numSocio"));
        View blocked = row(0);
        assertEquals("Bloqueado até\n" + new SimpleDateFormat("dd-MM-yyyy").format(weekAhead.getTime()), text(blocked, R.id.textBlock));
        // A blocked row hides the block button and offers unblock instead.
        assertEquals(View.GONE, blocked.findViewById(R.id.buttonBlock).getVisibility());

        blocked.findViewById(R.id.buttonUnBlock).performClick();
        waitFor(() -> tabLabel(0).equals("Pré-Reservas(2)"));

        // The unblock request names the client as the last parameter of its query string.
        assertTrue(server.requests("removeBlockClientMakePreReservationsToGroupClasses").get(0).query.endsWith("&fk_numSocio=101"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.buttonBlock).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.buttonUnBlock).getVisibility());
    }

    @Test
    public void aRefusedUnblockShowsTheMessageWithoutTheProgressDialog() throws Exception {

        // Client 101 is already blocked, so the row offers unblock right away.
        server.answer(BLOCK, block(1, row(1, 0, 101, "João Silva").put("dataBloqueioPreReservasMobile", "2031-12-31")));
        server.answer("removeBlockClientMakePreReservationsToGroupClasses",
                "{\"successRemoveBlockClientMakePreReservationsToGroupClasses\":0,\"title\":\"Sócio desconhecido\",\"message\":\"Não existe o sócio 101.\"}");
        open();
        // Taken right after loading, this is the screen's progress dialog, which must no longer be
        // showing once the refusal's message appears.
        Dialog progress = ShadowDialog.getLatestDialog();

        assertEquals("Não existe o sócio 101.", shadowOf(clickAndWaitForDialog(row(0).findViewById(R.id.buttonUnBlock))).getMessage());
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
    }
}
