package software.talrolor.hackerdefenser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The tests' reach into the Parse server stand-in, over its REST interface, and their waits. */
public final class Server {

    private Server() {
    }

    /** Gives this test a device of its own, so that tests don't see each other's rows. */
    public static String newDevice() {
        MyApp.ANDROID_ID = "test-" + UUID.randomUUID();
        return MyApp.ANDROID_ID;
    }

    public static JSONObject create(String className, JSONObject fields) throws Exception {
        return new JSONObject(call("POST", "classes/" + className, fields.toString()));
    }

    public static JSONArray find(String className, String deviceId) throws Exception {
        String where = URLEncoder.encode(new JSONObject().put("device_id", deviceId).toString(), "UTF-8");
        return new JSONObject(call("GET", "classes/" + className + "?where=" + where, null)).getJSONArray("results");
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "hackerdefenser");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until the condition holds: the app's answers come on the main thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper for a second, so that answers nobody waits for arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Runs the action as with no network: the app's Parse requests go to a closed port and fail at once. */
    public static void offline(Runnable action) throws Exception {
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        Method retryDelay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
        retryDelay.setAccessible(true);
        Object url = server.get(null);
        server.set(null, new URL("http://localhost:9/parse/"));
        retryDelay.invoke(null, 1L);
        try {
            action.run();
            settle();
        } finally {
            server.set(null, url);
            retryDelay.invoke(null, 1000L);
        }
    }
}
