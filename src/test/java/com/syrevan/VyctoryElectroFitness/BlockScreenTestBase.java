/*
 * Gives each block-screen test a fresh FakeServer, a stored employee login and a reset Picasso,
 * then opens VirtualGymGymReservationsBlockDetails with the extras the calendar would pass. The
 * app's requests reach the server through the restclient.baseUrl system property, which
 * startServer sets and stopServer clears, so the server's answers must be queued before open is
 * called. The JSON builders shape those answers, and the view helpers reach the tab host, the list
 * and its rows, the options menu and dialogs. Answers come back asynchronously, so waitFor and
 * waitForRequests poll while idling the main looper until a condition holds.
 */
package com.syrevan.VyctoryElectroFitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.syrevan.VyctoryElectroFitness.library.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Opens the block screen as the calendar does, against the tests' own server. */
@RunWith(RobolectricTestRunner.class)
public abstract class BlockScreenTestBase {

    /**
     * Method name of the block-details request: it is the key FakeServer answers under and also
     * the key inside the answer that holds the block.
     */
    static final String BLOCK = "getRoomBlockDetails";

    FakeServer server;
    SharedPreferences prefs;
    /**
     * Set by open; the view helpers read it, so calling them before open throws a
     * NullPointerException.
     */
    VirtualGymGymReservationsBlockDetails screen;

    @Before
    public void startServer() throws Exception {

        server = new FakeServer();
        // Points the app's requests at this test's server, which listens on a port chosen when it
        // starts.
        System.setProperty("restclient.baseUrl", server.url());
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // These values stand for an employee who is already logged in: a token renewal sends the
        // stored email and password, and the employee number 7 appears in the notification
        // request. commit writes synchronously, so the screen finds the values when it starts.
        prefs.edit().putString("email", "rita@ginasio.example").putString("password", "treino123")
                .putString("accessToken", "token-1").putString("numFuncionario", "7").commit();
        // Picasso's singleton outlives a test; the device's app would build it once from its provider.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Clearing the static field through reflection makes the next Picasso lookup build a new
        // instance instead of reusing the previous test's.
        singleton.set(null, null);
        // Registering the provider under the app's authority gives Picasso this test's application
        // context to build from.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    @After
    public void stopServer() {

        server.stop();
        // Clearing the property stops a later test from reaching this stopped server's port.
        System.clearProperty("restclient.baseUrl");
    }

    /** A row of the block: its pre-reservation and reservation ids (0 for none) and its client. */
    static JSONObject row(int idPre, int idRes, int numSocio, String nome) throws Exception {

        // Contact data is derived from numSocio, so client 101 gets phone 91101 and an email
        // beginning s101. Tests then override single fields with put, which returns the same
        // object, so an override can be chained on the call.
        return new JSONObject().put("idPreReservasTipoHorario", idPre).put("idReservasTipoHorario", idRes)
                .put("fk_numSocio", numSocio).put("nome", nome).put("dataBloqueioPreReservasMobile", JSONObject.NULL)
                .put("email", "s" + numSocio + "@mail.example").put("numeroTelemovel", "91" + numSocio).put("hasApp", "1")
                .put("observacoes", "").put("origem", "App").put("funcionarioAtribuidor", "Rita Costa").put("confirmadoPorProf", "0")
                .put("data_registo", "2027-01-02 14:12:00").put("data_reserva", "2027-01-11 09:00:00").put("dataFimReserva", "2027-01-11 09:30:00");
    }

    static String block(int modoPreReserva, JSONObject... rows) throws Exception {

        // Two fixed half-hour slots go into blockDetails whatever the rows are.
        JSONArray slots = new JSONArray()
                .put(new JSONObject().put("start", "2027-01-11 09:00:00").put("end", "2027-01-11 09:30:00"))
                .put(new JSONObject().put("start", "2027-01-11 09:30:00").put("end", "2027-01-11 10:00:00"));
        // Wraps the block under the BLOCK key next to a success flag of 1. With modoPreReserva 1
        // the tests see a pre-reservation tab before the reservation tab; with 0 they see a single
        // reservations tab.
        return new JSONObject().put("successGetRoomBlockDetails", 1).put(BLOCK, new JSONObject()
                .put("modoPreReserva", modoPreReserva).put("reservations", new JSONArray(rows)).put("blockDetails", slots)).toString();
    }

    /** One pre-reservation, one row with both kinds and one reservation. */
    static String defaultBlock() throws Exception {

        // A row with a non-zero idPre counts as a pre-reservation and one with a non-zero idRes as
        // a reservation. The middle row counts in both, so each tab lists two rows, as the label
        // Pré-Reservas(2) shows.
        return block(1, row(1, 0, 101, "João Silva"), row(2, 1, 102, "Ana Maria Conceição"), row(0, 2, 103, "Pedro Gonçalves"));
    }

    static String success(String method) {

        // Capitalises the method's first letter for the flag name, e.g. deleteRoomReservation
        // gives {"successDeleteRoomReservation":1}. An empty method throws
        // StringIndexOutOfBoundsException at charAt(0).
        return "{\"success" + Character.toUpperCase(method.charAt(0)) + method.substring(1) + "\":1}";
    }

    VirtualGymGymReservationsBlockDetails open() throws Exception {

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VirtualGymGymReservationsBlockDetails.class)
                .putExtra("dataInicio", "2027-01-11 09:00:00").putExtra("dataFim", "2027-01-11 11:00:00")
                .putExtra("fk_idGinasio", 1).putExtra("maxLotation", 8).putExtra("idTiposReserva", 3)
                .putExtra("descricao", "Sala de Electro Fitness");
        // Taken before the activity starts, so that a message opened by this load can be told
        // apart from one left by an earlier step.
        AlertDialog before = latestDialog();
        // setup drives the activity to resumed and visible, and the block request it sends is
        // answered asynchronously.
        screen = Robolectric.buildActivity(VirtualGymGymReservationsBlockDetails.class, intent).setup().get();
        // Returns once the tabs exist or the load has ended in a message dialog. After ten seconds
        // it returns anyway and leaves the failure to the test's assertions.
        waitFor(() -> tabHost().getTabWidget() != null || newMessage(before));
        return screen;
    }

    /** Lets the main looper run the answers that arrive until the condition holds (ten seconds at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {

        // 200 rounds of 50 ms cap the wait at about ten seconds plus idling time. The condition is
        // checked before each round, so a condition that already holds costs no sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle runs whatever was posted during the last round, even when the loop ran out
        // before the condition held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server has had count requests of the method, then lets their answers arrive. */
    void waitForRequests(String method, int count) throws InterruptedException {

        waitFor(() -> server.requests(method).size() >= count);
        // Seeing the request on the server does not mean its answer has been handled. Ten more
        // rounds of sleeping and idling give the response time to return and run on the main
        // looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    TabHost tabHost() {

        return screen.findViewById(R.id.tabHost2);
    }

    String tabLabel(int tab) {

        // Reads the title view inside the tab's indicator. The row counts in these labels, such as
        // Pré-Reservas(1), are how the tests detect a reload.
        return ((TextView) tabHost().getTabWidget().getChildAt(tab).findViewById(android.R.id.title)).getText().toString();
    }

    ListView list() {

        return screen.findViewById(R.id.listReserves);
    }

    /** The row at a position of the visible tab, as the list draws it. */
    View row(int position) {

        // A null convert view asks the adapter to build the row rather than reuse one, so the row
        // does not depend on the list having been laid out. A row fetched before a reload must be
        // fetched again to see new data.
        return list().getAdapter().getView(position, null, list());
    }

    static String text(View view, int id) {

        return ((TextView) view.findViewById(id)).getText().toString();
    }

    Menu menu() {

        // PopupMenu only supplies an empty Menu, and the screen's onCreateOptionsMenu fills it as
        // the action bar would.
        Menu menu = new PopupMenu(screen, list()).getMenu();
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    void select(int menuItemId) {

        // The RoboMenuItem carries only the id, which is what onOptionsItemSelected switches on
        // here.
        screen.onOptionsItemSelected(new RoboMenuItem(menuItemId));
    }

    /** Clicks the view and waits for the dialog that the answer opens. */
    static AlertDialog clickAndWaitForDialog(View view) throws InterruptedException {

        AlertDialog before = latestDialog();
        view.performClick();
        waitFor(() -> newMessage(before));
        // If the wait timed out, this may still be the dialog that was open before the click.
        return latestDialog();
    }

    /** Whether a message dialog other than the progress dialog has opened since the one given. */
    static boolean newMessage(AlertDialog before) {

        // Compares by identity, so a new dialog counts even if its text matches the old one.
        // ProgressDialog extends AlertDialog, so without the type check the loading dialog would
        // count as the answer.
        return latestDialog() != before && !(latestDialog() instanceof ProgressDialog);
    }

    static AlertDialog latestDialog() {

        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
