/*
 * Sets up process-wide state when the application starts. onCreate stores the device's ANDROID_ID
 * in a static field and then initializes Parse with the application id and server URL read from
 * string resources.
 */
package software.talrolor.hackerdefenser;

import android.app.Application;
import android.provider.Settings;

import com.parse.Parse;

public class MyApp extends Application {

    /**
     * Holds null until onCreate has run, so any code that reads it earlier gets null.
     */
    public static String ANDROID_ID;

    @Override
    public void onCreate() {
        super.onCreate();
        ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
