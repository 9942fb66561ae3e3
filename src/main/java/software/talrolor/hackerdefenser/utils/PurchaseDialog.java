/*
 * A DialogFragment whose cancel handling does nothing beyond the superclass behavior.
 */
package software.talrolor.hackerdefenser.utils;

import android.app.DialogFragment;
import android.content.DialogInterface;

public class PurchaseDialog extends DialogFragment {


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);


    }
}
