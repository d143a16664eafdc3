/*
 * Robolectric tests of the block details screen, fed by queued server answers. They check the
 * header, the request body and the Authorization header. They check tab labels with counts, the
 * fields of pre-reservation and reservation rows, and refusal and no-answer dialogs. They also
 * check that switching tabs resets state, the delayed accent-insensitive search, select-all over
 * visible rows, the observations dialog, and the result the screen gives its caller on closing.
 */
package com.syrevan.VyctoryElectroFitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syrevan.VyctoryElectroFitness.library.ConstantsNew;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

public class BlockScreenTest extends BlockScreenTestBase {

    /**
     * Reads the current text of a TextView on the block screen.
     */
    String shown(int id) {

        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The filter runs only after a pause in typing, so the main looper is advanced one second for
     * it to apply.
     */
    void search(String text) {

        ((EditText) screen.findViewById(R.id.inputSearch)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void openingABlockShowsItsHeaderAndItsBookingsInTwoTabs() throws Exception {

        // This row's own times, 09:30 to 10:00, are used, and with origem removed its origin label
        // must be hidden.
        JSONObject both = row(2, 1, 102, "Ana Maria Conceição").put("data_reserva", "2027-01-11 09:30:00").put("dataFimReserva", "2027-01-11 10:00:00");
        both.remove("origem");
        server.answer(BLOCK, block(1, row(1, 0, 101, "João Silva").put("funcionarioAtribuidor", ""), both));
        open();

        // The block runs from 09:00 to 11:00.
        assertEquals("09:00 - 11:00", shown(R.id.textViewDuration));
        // The month name depends on the locale, so any single word is accepted.
        assertTrue(shown(R.id.textViewDate).matches("11 de \\S+ de 2027"));
        assertEquals("Sala de Electro Fitness", shown(R.id.textViewLocation));
        assertEquals("Lotação: 8", shown(R.id.textViewLotacao));

        // The load request sends the block's start and end, gym 1, type 3 and the stored employee
        // number 7.
        JSONObject asked = server.requests(BLOCK).get(0).body();
        assertEquals("2027-01-11 09:00:00 2027-01-11 11:00:00 1 3 7", asked.getString("dataInicio") + " " + asked.getString("dataFim") + " "
                + asked.getInt("fk_idGinasio") + " " + asked.getInt("fk_idTiposReserva") + " " + asked.getString("fk_numFuncionarioAtribuidor"));
        // The stored token goes out as the Authorization header.
        assertEquals("token-1", server.requests(BLOCK).get(0).authorization);

        // Two rows give a count of 2 on the pre-reservations tab and 1 on reservations, so the
        // second row counts on both tabs.
        assertEquals("Pré-Reservas(2)", tabLabel(0));
        assertEquals("Reservas(1)", tabLabel(1));
        View first = row(0);
        assertEquals("João Silva", text(first, R.id.itemTextViewNome));
        assertEquals("Nº de sócio: 101", text(first, R.id.itemTextViewClientInfo));
        // The registration time is shown as dd-MM-yyyy HH:mm:ss, followed by the slot's start and
        // end.
        assertEquals("Data de registo:\n02-01-2027 14:12:00\nHorário:\n09:00 às 09:30", text(first, R.id.itemTextViewDiff));
        assertEquals("App", text(first, R.id.textViewOrigin));
        // An empty assigning employee hides that line.
        assertEquals(View.GONE, first.findViewById(R.id.itemTextViewFuncionarioAtribuidor).getVisibility());
        // On a pre-reservation row the presence checkbox is INVISIBLE and keeps its space, and the
        // block button is shown.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.checkBoxGroupClasses).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.buttonBlock).getVisibility());

        tabHost().setCurrentTab(1);
        View reservation = row(0);
        assertEquals("Ana Maria Conceição", text(reservation, R.id.itemTextViewNome));
        assertTrue(text(reservation, R.id.itemTextViewDiff).endsWith("09:30 às 10:00"));
        // The reservation row shows the assigning employee, a remove button and the presence
        // checkbox.
        assertEquals("Marcado por:\nRita Costa", text(reservation, R.id.itemTextViewFuncionarioAtribuidor));
        assertEquals("REMOVER RESERVA", text(reservation, R.id.buttonRemove));
        assertEquals("Confirmar Presença", text(reservation, R.id.checkBoxGroupClasses));
        // Without origem in the answer, the origin label is hidden.
        assertEquals(View.GONE, reservation.findViewById(R.id.textViewOrigin).getVisibility());
    }

    @Test
    public void aBlockOutOfPreReservationModeWithoutPreReservationsHasOnlyTheReservationsTab() throws Exception {

        // A block with the first value 0 and no pre-reservations gets a single tab, so the
        // reservations tab sits at index 0.
        server.answer(BLOCK, block(0, row(0, 4, 104, "Marta Sousa")));
        open();

        assertEquals(1, tabHost().getTabWidget().getChildCount());
        assertEquals("Reservas(1)", tabLabel(0));
        assertEquals("Marta Sousa", text(row(0), R.id.itemTextViewNome));
        // The add-guest item is visible because the only tab is the reservations tab.
        assertTrue(menu().findItem(R.id.itemAddGuest).isVisible());
    }

    @Test
    public void aRefusalShowsItsTitleAndMessageAndNoAnswerTheNoCommunicationMessage() throws Exception {

        // A success key of 0 shows the answer's title and message, and the list never gets an
        // adapter.
        server.answer(BLOCK, "{\"successGetRoomBlockDetails\":0,\"title\":\"Bloco inexistente\",\"message\":\"Não existe esse bloco.\"}");
        open();
        assertEquals("Bloco inexistente", shadowOf(latestDialog()).getTitle());
        assertEquals("Não existe esse bloco.", shadowOf(latestDialog()).getMessage());
        assertNull(list().getAdapter());

        // With no answer queued, the failure path shows the no-communication title.
        server.answer(BLOCK);
        open();
        assertEquals("Sem comunicação", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void switchingTabsResetsSelectionAndSearchAndShowsAddGuestOnlyOnReservations() throws Exception {

        server.answer(BLOCK, defaultBlock());
        open();
        // On the pre-reservations tab the add-guest item is hidden and the add item shown.
        assertFalse(menu().findItem(R.id.itemAddGuest).isVisible());
        assertTrue(menu().findItem(R.id.showAddReservation).isVisible());
        // The second row is ticked and a search narrows the list to one row before the tab
        // changes.
        row(1).findViewById(R.id.checkboxSelectToSendNotificatio).performClick();
        search("joao");
        assertEquals(1, list().getAdapter().getCount());

        tabHost().setCurrentTab(1);
        // Changing tabs empties the search field.
        assertEquals("", shown(R.id.inputSearch));
        assertTrue(menu().findItem(R.id.itemAddGuest).isVisible());
        tabHost().setCurrentTab(0);

        // Back on the first tab, both rows are listed again and the earlier tick is gone.
        assertEquals(2, list().getAdapter().getCount());
        assertFalse(((CheckBox) row(1).findViewById(R.id.checkboxSelectToSendNotificatio)).isChecked());
    }

    @Test
    public void searchFindsWordsInAnyOrderIgnoringAccentsOrTheExactMemberNumber() throws Exception {

        // Member numbers 102 and 1020 test that a number must match exactly.
        server.answer(BLOCK, block(0, row(0, 1, 101, "João Silva"), row(0, 2, 102, "Ana Maria Conceição"), row(0, 3, 1020, "Maria Silva")));
        open();
        select(R.id.action_search);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayoutSearch).getVisibility());

        ((EditText) screen.findViewById(R.id.inputSearch)).setText("silva joão");
        // Right after typing, nothing is filtered yet.
        assertEquals("the filter waits for a pause in typing", 3, list().getAdapter().getCount());
        // After the pause, "silva joão" keeps only the row containing both words, in either order;
        // the other Silva lacks the second word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("João Silva", text(row(0), R.id.itemTextViewNome));

        // Accents are ignored, so "conceicao" matches "Conceição".
        search("conceicao");
        assertEquals("Ana Maria Conceição", text(row(0), R.id.itemTextViewNome));
        search("maria");
        assertEquals(2, list().getAdapter().getCount());
        // "102" keeps only member 102, not 1020.
        search("102");
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Nº de sócio: 102", text(row(0), R.id.itemTextViewClientInfo));

        // Refresh shows all three rows again.
        screen.findViewById(R.id.buttonRefresh).performClick();
        assertEquals(3, list().getAdapter().getCount());
        // The search item toggles, so a second press hides the search bar.
        select(R.id.action_search);
        assertEquals(View.GONE, screen.findViewById(R.id.relativeLayoutSearch).getVisibility());
    }

    @Test
    public void selectAllTicksOnlyTheVisibleRowsAndClearsThem() throws Exception {

        server.answer(BLOCK, defaultBlock());
        open();
        Button selectAll = screen.findViewById(R.id.buttonSelectAll);
        // The search leaves only the matching row visible, so select-all ticks just that row.
        search("ana");
        selectAll.performClick();
        // While rows are selected, the button offers to clear them.
        assertEquals("Limpar seleção", selectAll.getText().toString());
        // After refresh both rows are listed, and only the row that matched is ticked.
        screen.findViewById(R.id.buttonRefresh).performClick();

        assertFalse(((CheckBox) row(0).findViewById(R.id.checkboxSelectToSendNotificatio)).isChecked());
        assertTrue(((CheckBox) row(1).findViewById(R.id.checkboxSelectToSendNotificatio)).isChecked());

        // The second press clears every tick and restores the label.
        selectAll.performClick();
        assertEquals("Selecionar todos", selectAll.getText().toString());
        assertFalse(((CheckBox) row(1).findViewById(R.id.checkboxSelectToSendNotificatio)).isChecked());

        // Single ticks still work after select-all has been cleared.
        row(0).findViewById(R.id.checkboxSelectToSendNotificatio).performClick();
        assertTrue(((CheckBox) row(0).findViewById(R.id.checkboxSelectToSendNotificatio)).isChecked());
    }

    @Test
    public void aRowsObservationsOpenInADialog() throws Exception {

        // One row has observations text and the other JSON null.
        server.answer(BLOCK, block(1, row(1, 0, 101, "João Silva").put("observacoes", "Traz o próprio fato"),
                row(2, 0, 102, "Ana Maria Conceição").put("observacoes", JSONObject.NULL)));
        open();

        // A null observations value hides the view; tapping a shown one opens its full text in a
        // dialog.
        assertEquals(View.GONE, row(1).findViewById(R.id.textViewObs).getVisibility());
        row(0).findViewById(R.id.textViewObs).performClick();
        assertEquals("Traz o próprio fato", shadowOf(latestDialog()).getMessage());
    }

    @Test
    public void closingGivesTheCallerItsResultAndDataInicio() throws Exception {

        server.answer(BLOCK, defaultBlock());
        open();
        // Closing without changes finishes with OPEN_BLOCK_DETAILS_NO_RELOAD and returns the
        // block's dataInicio to the caller.
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals(ConstantsNew.OPEN_BLOCK_DETAILS_NO_RELOAD, shadowOf(screen).getResultCode());
        assertEquals("2027-01-11 09:00:00", shadowOf(screen).getResultIntent().getStringExtra("dataInicio"));

        // The action bar's home button also closes the screen.
        open();
        select(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
