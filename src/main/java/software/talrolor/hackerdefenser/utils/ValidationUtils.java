/*
 * Accepts a sequence only when it is non-empty and fully matches Android's email address pattern;
 * null counts as empty and is rejected.
 */
package software.talrolor.hackerdefenser.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationUtils {

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
