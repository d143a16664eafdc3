/*
 * Offers one client the contact channels they have and starts the chosen one. The dialog lists
 * them in this order: app notification, email, SMS.
 */
package com.syrevan.VyctoryElectroFitness.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syrevan.VyctoryElectroFitness.VirtualGymNotificationSendNew;

import java.util.ArrayList;
import java.util.List;

public class NotificationsUtilites {

    /**
     * Lets the employee contact one client by a channel that client has: an app notification
     * when hasApp is "1", an email, or an SMS.
     */
    public static void chooseNotificationToSend(final Activity activity, final String email, final String numeroTelemovel, String hasApp, final int fk_numSocio) {

        // The click listener maps the tapped index back to a label through this list, so its order
        // must match the items shown. With no channel at all, the dialog has a title and no items.
        // hasApp, email and numeroTelemovel must not be null, since equals is called on each.
        final List<String> channels = new ArrayList<String>();

        // Only the exact string "1" offers the app notification.
        if (hasApp.equals("1")) {

            channels.add("Notificação na app");
        }

        if (!email.equals("")) {

            channels.add("Email");
        }

        if (!numeroTelemovel.equals("")) {

            channels.add("SMS");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Contactar sócio " + fk_numSocio);
        builder.setItems(channels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                String channel = channels.get(which);

                // Any label other than SMS or Email falls to the last branch, the app
                // notification.
                if (channel.equals("SMS")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("sms_body", "");
                    intent.setData(Uri.parse("sms: " + numeroTelemovel));
                    startActivity(activity, intent, "sms");
                } else if (channel.equals("Email")) {

                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                    // The chooser lets the user pick a mail app. If no activity can take the
                    // intent, the helper below shows a toast.
                    startActivity(activity, Intent.createChooser(intent, "Send email..."), "email");
                } else {

                    // The recipient reaches VirtualGymNotificationSendNew through the preferences.
                    // Example: member 104 gives "[104]". commit writes before the screen starts,
                    // so that screen reads the new values.
                    activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                            .putString("TypeOfRequest", "CLIENT")
                            .putString("arrayOfClientOrEmployee", "[" + fk_numSocio + "]").commit();

                    // The screen's result arrives in the calling activity's onActivityResult under
                    // request code 1000.
                    activity.startActivityForResult(new Intent(activity, VirtualGymNotificationSendNew.class), 1000);
                }
            }
        });

        builder.create().show();
    }

    /**
     * Any exception from startActivity is caught, such as having no app for SMS or email. The
     * toast then names the channel that could not be used.
     */
    private static void startActivity(Activity activity, Intent intent, String channel) {

        try {

            activity.startActivity(intent);
        } catch (Exception e) {

            Toast.makeText(activity, "Não é possível enviar " + channel + " através deste dispositivo", Toast.LENGTH_LONG).show();
        }
    }
}
