/*
 * Checks how the block screen contacts clients: by SMS, email or app notification from the options
 * menu for ticked rows, or from a per-row button that offers only the channels that client has.
 * The opener loads three pre-reservations whose contact data differ, so each channel leaves
 * someone out, and confirmSending accepts the dialog that names the clients left out. The last
 * test moves to the notification screen and checks the request it builds from the preferences the
 * block screen writes.
 */
package com.syrevan.VyctoryElectroFitness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ContactClientsTest extends BlockScreenTestBase {

    void openWithAnaUnreachableByEmailAndApp() throws Exception {

        // Client 101 has every channel. 102 has a phone number but no email and no app. 105 has
        // none of the three.
        server.answer(BLOCK, block(1, row(1, 0, 101, "João Silva"), row(2, 0, 102, "Ana Maria Conceição").put("email", "").put("hasApp", "0"),
                row(3, 0, 105, "Luís Fernandes").put("email", "").put("hasApp", "0").put("numeroTelemovel", "")));
        open();
    }

    void confirmSending(String title, String listed) {

        AlertDialog dialog = latestDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        // The message ends with the clients who are left out, e.g. ":\n102" for the one without
        // email. The positive button is then pressed and the looper idled so the sending intent
        // starts.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(listed));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMenuContactsTheTickedClientsBySmsEmailOrAppNotification() throws Exception {

        openWithAnaUnreachableByEmailAndApp();
        // Ticks clients 101 and 102 and leaves 105 unticked.
        row(0).findViewById(R.id.checkboxSelectToSendNotificatio).performClick();
        row(1).findViewById(R.id.checkboxSelectToSendNotificatio).performClick();

        select(R.id.sendSms);
        // Both ticked clients have a phone, so the SMS intent starts without a confirmation, with
        // the numbers joined by semicolons.
        assertEquals("sms: 91101;91102", shadowOf(screen).getNextStartedActivity().getDataString());

        select(R.id.sendEmail);
        // Only 102 lacks email, so the confirmation names it. The chooser then wraps an intent
        // whose data's scheme-specific part is the address of 101 alone.
        confirmSending("Enviar EMAIL", ":\n102");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("s101@mail.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());

        select(R.id.sendNotification);
        confirmSending("Enviar notificação", ":\n102");
        // The notification screen is started for a result. The reachable client ids reach it
        // through shared preferences as a request type and a bracketed list.
        ShadowActivity.IntentForResult notification = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(VirtualGymNotificationSendNew.class.getName(), notification.intent.getComponent().getClassName());
        assertEquals(1000, notification.requestCode);
        assertEquals("CLIENT [101]", prefs.getString("TypeOfRequest", "") + " " + prefs.getString("arrayOfClientOrEmployee", ""));
    }

    @Test
    public void clientsWithoutTheChannelGiveAMessageAndNothingIsSent() throws Exception {

        openWithAnaUnreachableByEmailAndApp();
        // Only 102 is ticked and it has no email, so the screen shows a message instead of a
        // confirmation. A null from getNextStartedActivity shows that nothing started.
        row(1).findViewById(R.id.checkboxSelectToSendNotificatio).performClick();
        select(R.id.sendEmail);

        assertEquals("Nenhum dos clientes está disponivel para esse tipo de notificação", shadowOf(latestDialog()).getMessage());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aRowsButtonOffersTheChannelsThatClientHas() throws Exception {

        openWithAnaUnreachableByEmailAndApp();
        // Client 105 has no channel, so its contact button is hidden. INVISIBLE, not GONE, keeps
        // its space in the row.
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.imageViewSendNotification).getVisibility());

        row(1).findViewById(R.id.imageViewSendNotification).performClick();
        // For 102 only SMS is offered, and choosing it starts the SMS intent for that single
        // number.
        assertArrayEquals(new CharSequence[]{"SMS"}, shadowOf(latestDialog()).getItems());
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals("sms: 91102", shadowOf(screen).getNextStartedActivity().getDataString());

        row(0).findViewById(R.id.imageViewSendNotification).performClick();
        // With every channel the order is app notification, email, SMS. Item 0 therefore opens the
        // notification screen for client 101 alone.
        assertArrayEquals(new CharSequence[]{"Notificação na app", "Email", "SMS"}, shadowOf(latestDialog()).getItems());
        shadowOf(latestDialog()).clickOnItem(0);
        assertEquals(VirtualGymNotificationSendNew.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("[101]", prefs.getString("arrayOfClientOrEmployee", ""));
    }

    @Test
    public void theNotificationScreenSendsWhatItWasHanded() throws Exception {

        // Stores the recipients the block screen would have written, since the request body shows
        // the notification screen takes them from preferences.
        prefs.edit().putString("TypeOfRequest", "CLIENT").putString("arrayOfClientOrEmployee", "[101,103]").commit();
        // The first answer refuses the send with a title and a message. The second accepts it and
        // then repeats for any later call.
        server.answer("sendNotificationToMultipleClients", "{\"successSendNotificationToMultipleClients\":0,\"title\":\"Notificação incompleta\",\"message\":\"Indique a mensagem.\"}",
                success("sendNotificationToMultipleClients"));
        VirtualGymNotificationSendNew sender = Robolectric.buildActivity(VirtualGymNotificationSendNew.class).setup().get();
        ((EditText) sender.findViewById(R.id.editTextSubject)).setText("Aula cancelada");

        // Only the subject is filled, so the refusal's message appears in a dialog and the screen
        // stays open.
        assertEquals("Indique a mensagem.", shadowOf(clickAndWaitForDialog(sender.findViewById(R.id.buttonSend))).getMessage());
        assertFalse(sender.isFinishing());

        ((EditText) sender.findViewById(R.id.editTextMessage)).setText("A aula das 9h não se realiza.");
        sender.findViewById(R.id.buttonSend).performClick();
        waitFor(() -> sender.isFinishing());

        // get(1) is the accepted second request. Its body holds the recipients as a JSON array,
        // the subject, the message, and the employee number 7 from the stored login.
        JSONObject sent = server.requests("sendNotificationToMultipleClients").get(1).body();
        assertEquals("CLIENT [101,103] Aula cancelada A aula das 9h não se realiza. 7", sent.getString("TypeOfRequest") + " "
                + sent.getJSONArray("arrayOfClientOrEmployee") + " " + sent.getString("assunto") + " " + sent.getString("mensagem") + " " + sent.getString("fk_numFuncionario"));
        assertEquals(Activity.RESULT_OK, shadowOf(sender).getResultCode());
    }
}
