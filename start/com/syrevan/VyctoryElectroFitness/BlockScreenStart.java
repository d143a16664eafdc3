/*
 * Opens the block screen under Robolectric against an external server and reports what it shows
 * instead of asserting. startStub must run first, because it sets the base URL that the screen's
 * first request uses when launch calls setup. start then idles the main looper until the tabs or a
 * message appear. describe collects the action bar title, the header views, every tab's rows and
 * any open message as text, and saveScreenshot lays out and draws the window into a PNG. Each
 * value launch stores or passes can be overridden with a start. system property.
 */
package com.syrevan.VyctoryElectroFitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.syrevan.VyctoryElectroFitness.library.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * The README's start, not a test: it asserts nothing. It runs the stub server of stubs/, plays the
 * host's part (the calendar's extras, an employee's stored login, Picasso's provider) and opens the
 * block screen under Robolectric, then prints what the screen shows and saves a screenshot.
 * Run: mvn -q test -Dtest=BlockScreenStart [-Dstart.dataInicio="2027-01-12 18:00:00" ...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "pt-rPT-w400dp-h800dp")
public class BlockScreenStart {

    /**
     * Reads start.<name>, e.g. -Dstart.maxLotation=12 replaces the default 8. When the property is
     * unset, the given default is returned.
     */
    static String option(String name, String value) {

        return System.getProperty("start." + name, value);
    }

    @Test
    public void start() throws Exception {

        // The server must be listening and the base URL set before launch, because setup sends the
        // screen's first request.
        Process stub = startStub();

        try {

            VirtualGymGymReservationsBlockDetails screen = launch().get();
            // Also stops on a message dialog, so a failed load is described and captured without
            // waiting out the full ten seconds.
            idleUntil(() -> ((TabHost) screen.findViewById(R.id.tabHost2)).getTabWidget() != null || message() != null);
            System.out.println(describe(screen));
            saveScreenshot(screen, new File(option("screenshot", "target/block-screen.png")));
        } finally {

            // destroy runs in finally, so the Python process is stopped even when launching,
            // describing or drawing throws.
            stub.destroy();
        }
    }

    /** Runs stubs/gym_server.py on a free port and points the app's RestClient at it. */
    static Process startStub() throws Exception {

        int port;

        // Binding port 0 and closing the socket at once yields a port number that was free, which
        // is then handed to the script.
        try (ServerSocket socket = new ServerSocket(0)) {

            port = socket.getLocalPort();
        }

        // The stub's log, with each change it makes, goes to target/stub.log.
        Process stub = new ProcessBuilder("python3", "stubs/gym_server.py", "" + port).redirectErrorStream(true)
                .redirectOutput(new File("target/stub.log")).start();

        // Tries up to 100 connections, 100 ms apart. If none succeeds the loop simply ends and
        // launch goes ahead.
        for (int i = 0; i < 100; i++) {

            try (Socket ignored = new Socket("127.0.0.1", port)) {

                break;
            } catch (Exception notYet) {

                Thread.sleep(100);
            }
        }

        // Same URL shape as FakeServer.url, including the trailing slash.
        System.setProperty("restclient.baseUrl", "http://127.0.0.1:" + port + "/");
        return stub;
    }

    /** What the host does before the calendar opens a block: a stored login and the extras. */
    static ActivityController<VirtualGymGymReservationsBlockDetails> launch() {

        Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor prefs = app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("email", option("email", "rita@ginasio.example"))
                .putString("password", option("password", "treino123"))
                .putString("numFuncionario", option("numFuncionario", "7"));

        // A token is stored only when start.accessToken is given; otherwise the key stays unset in
        // this run's fresh preferences.
        if (System.getProperty("start.accessToken") != null) {

            prefs.putString("accessToken", option("accessToken", ""));
        }

        // commit writes synchronously, so the values are in place before the activity is built.
        prefs.commit();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");

        Intent intent = new Intent(app, VirtualGymGymReservationsBlockDetails.class)
                .putExtra("dataInicio", option("dataInicio", "2027-01-11 09:00:00"))
                .putExtra("dataFim", option("dataFim", "2027-01-11 11:00:00"))
                .putExtra("fk_idGinasio", Integer.parseInt(option("fk_idGinasio", "1")))
                .putExtra("maxLotation", Integer.parseInt(option("maxLotation", "8")))
                .putExtra("idTiposReserva", Integer.parseInt(option("idTiposReserva", "3")))
                .putExtra("descricao", option("descricao", "Sala de Electro Fitness"));

        return Robolectric.buildActivity(VirtualGymGymReservationsBlockDetails.class, intent).setup();
    }

    /** Lets the main looper run the answers that arrive, for up to ten seconds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {

        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {

            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The header, each tab with its rows, and an open message, as text. */
    static String describe(Activity screen) {

        StringBuilder text = new StringBuilder();
        // Casts to AppCompatActivity for the support action bar, whose title becomes the first
        // line.
        text.append(((AppCompatActivity) screen).getSupportActionBar().getTitle()).append('\n');

        for (int id : new int[]{R.id.textViewDuration, R.id.textViewDate, R.id.textViewLocation, R.id.textViewLotacao}) {

            text.append("  ").append(((TextView) screen.findViewById(id)).getText()).append('\n');
        }

        TabHost tabHost = screen.findViewById(R.id.tabHost2);
        // Visiting each tab changes the current one, so it is saved here and restored afterwards,
        // and the screenshot shows the tab the screen chose.
        int current = tabHost.getCurrentTab();

        // The null check covers a load that ended in a message before the tabs were built; in that
        // case no tabs are listed.
        for (int tab = 0; tabHost.getTabWidget() != null && tab < tabHost.getTabWidget().getChildCount(); tab++) {

            tabHost.setCurrentTab(tab);
            text.append("[").append(((TextView) tabHost.getTabWidget().getChildAt(tab).findViewById(android.R.id.title)).getText()).append("]\n");
            // Switching tabs makes the list show that tab's rows, so the list is looked up again
            // for each tab.
            ListView list = screen.findViewById(R.id.listReserves);

            for (int i = 0; i < list.getAdapter().getCount(); i++) {

                text.append("  -").append(visibleTexts(list.getAdapter().getView(i, null, list))).append('\n');
            }
        }

        if (tabHost.getTabWidget() != null) {

            tabHost.setCurrentTab(current);
        }

        AlertDialog message = message();

        if (message != null) {

            text.append("Message: ").append(shadowOf(message).getTitle()).append(" / ").append(shadowOf(message).getMessage()).append('\n');
        }

        return text.toString();
    }

    /** The message dialog on screen, if any (the progress dialog is not one). */
    static AlertDialog message() {

        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog and is excluded explicitly. A dialog that is no
        // longer showing is not reported.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String visibleTexts(View view) {

        // Skips hidden and gone views with everything under them, so a button the row hides, such
        // as unblock for an unblocked client, adds no text.
        if (view.getVisibility() != View.VISIBLE) {

            return "";
        }

        if (view instanceof TextView) {

            // Line breaks are flattened so a two-line label, such as the blocked-until text, stays
            // on the row's line. Blank texts add nothing.
            String shown = ((TextView) view).getText().toString().replace('\n', ' ').trim();
            return shown.isEmpty() ? "" : " | " + shown;
        }

        StringBuilder texts = new StringBuilder();

        // Walks children depth-first in layout order and joins each text as " | text".
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                texts.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }

        return texts.toString();
    }

    static void saveScreenshot(Activity screen, File file) throws Exception {

        View root = screen.getWindow().getDecorView();
        // Measures and lays out the decor view at its current size before drawing, so the bitmap
        // matches the window that the qualifiers sized. A zero width or height would make
        // createBitmap throw.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));

        try (FileOutputStream out = new FileOutputStream(file)) {

            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
