package it.mivatra.welfarebari.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Invio di email con l'app di posta del telefono.
 */
public class MailHelper {

    /**
     * Apre l'app di posta con destinatario, oggetto e testo gia' scritti.
     */
    public static void sendMailPassword(String messaggio, String titolo, String destinatario, Context context) {
        // ACTION_SENDTO with a mailto: URI matches only email apps. If none is installed,
        // startActivity throws ActivityNotFoundException.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + destinatario));
        email.putExtra(Intent.EXTRA_SUBJECT, titolo);
        email.putExtra(Intent.EXTRA_TEXT, messaggio);
        context.startActivity(email);
    }
}
