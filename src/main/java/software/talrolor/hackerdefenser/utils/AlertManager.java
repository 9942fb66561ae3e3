/*
 * Shows a text message in a platform alert dialog with a single positive button, built and
 * displayed at once from whatever context the caller passes.
 */
package software.talrolor.hackerdefenser.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertManager {

    public static void show(Context context, String text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(text)
                .setPositiveButton("Tamam",
                        new DialogInterface.OnClickListener() {
                            // The listener is empty, and tapping an AlertDialog button dismisses
                            // the dialog by default, so the button only closes it.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
