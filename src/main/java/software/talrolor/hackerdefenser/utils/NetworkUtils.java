/*
 * Reads and writes records on a Parse backend in three classes: Device rows keyed by device_id
 * with an emails list and leak_data, Notification rows, and Subscription rows. Every call is
 * asynchronous and returns at once; results reach Parse callbacks, either written here or passed
 * in by the caller. Methods that accept a FindCallback hand the caller the raw list of matching
 * objects. After saving an email list, sendDeviceId and sendEmail call scanForADevice, which runs
 * the cloud function of that name for the same device id.
 */
package software.talrolor.hackerdefenser.utils;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import software.talrolor.hackerdefenser.model.Notification;

public class NetworkUtils {

    /**
     * These strings are the backend class names used both in queries and when creating objects, so
     * they must match the server's classes exactly.
     */
    private static final String MODEL_DEVICE = "Device";
    private static final String MODEL_NOTIFICATION = "Notification";
    private static final String MODEL_SUBSCRIPTION = "Subscription";

    //Save the device id with emails
    public static void sendDeviceId(final String deviceId, String e_mail) {

        // The saved list holds only this one address and replaces the stored one. For example, a
        // Device holding ["a@x", "b@x"] called with "c@x" ends up with ["c@x"].
        final ArrayList<String> emailList = new ArrayList<>();
        emailList.add(e_mail);


        ParseQuery checkMail = ParseQuery.getQuery(MODEL_DEVICE);
        checkMail.whereEqualTo("device_id", deviceId);

        checkMail.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                // A null list means the query gave no result, so nothing is written and no scan
                // starts.
                if (objects == null) {
                    return;
                }
                // No Device row has this id yet, so a new one is created with the id and the
                // one-address list.
                if (objects.isEmpty()) {
                    ParseObject device = new ParseObject(MODEL_DEVICE);
                    device.put("device_id", deviceId);
                    device.put("emails", emailList);
                    device.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The scan runs without checking e, so it is requested even if this
                            // save failed.
                            scanForADevice(deviceId);
                        }
                    });
                } else {
                    // If several rows share the device_id, only the first returned is updated.
                    ParseObject device = objects.get(0);
                    device.put("emails", emailList);
                    device.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Log.e("ERROR", e.getMessage());
                            } else {
                                Log.e("SAVED", "SAA");
                                scanForADevice(deviceId);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Get the mails for given device
     *
     * @param callback -> Listener
     * @param deviceId
     */
    public static void getCheckMail(FindCallback callback, final String deviceId) {

        // Builds the same query as getMails, so the callback gets every Device row whose device_id
        // matches.
        ParseQuery checkMail = ParseQuery.getQuery(MODEL_DEVICE);
        checkMail.whereEqualTo("device_id", deviceId);

        checkMail.findInBackground(callback);
    }

    public static void sendEmail(final String deviceId, final ArrayList<String> emails) {
        ParseQuery checkMail = ParseQuery.getQuery(MODEL_DEVICE);
        checkMail.whereEqualTo("device_id", deviceId);

        // When no row matches, object is null and nothing is saved; unlike sendDeviceId, this path
        // never creates a Device.
        checkMail.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object != null) {
                    // The whole stored list is replaced by the caller's list, not merged with it.
                    object.put("emails", emails);
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                scanForADevice(deviceId);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Writes emails and leak_data together in one save and, unlike sendEmail, does not start a
     * scan afterwards.
     */
    public static void sendFromEdit(final String deviceId, final ArrayList<String> emails, final ArrayList<HashMap<String, Object>> leakData) {
        ParseQuery checkMail = ParseQuery.getQuery(MODEL_DEVICE);
        checkMail.whereEqualTo("device_id", deviceId);

        checkMail.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object != null) {
                    object.put("emails", emails);
                    object.put("leak_data", leakData);
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Log.e("ERROR", e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Get notifications desc ordered
     *
     * @param callback -> Listener
     * @param deviceId -> DeviceId
     */
    public static void getNotifications(final FindCallback<ParseObject> callback, String deviceId) {

        ParseQuery query = ParseQuery.getQuery(MODEL_NOTIFICATION);
        query.whereEqualTo("device_id", deviceId);
        // Newest notifications come first because the order is descending on the creation time the
        // backend sets.
        query.orderByDescending("createdAt");
        query.findInBackground(callback);


    }




    //For sending subsrciption id
    public static void sendSubscriptionId(String sub, String device_id) {
        // Each call adds a new Subscription row without looking for an existing one, so repeated
        // calls with the same pair store duplicates.
        ParseObject subscription = new ParseObject(MODEL_SUBSCRIPTION);
        subscription.put("sub_id", sub);
        subscription.put("device_id", device_id);
        subscription.saveInBackground();
    }


    public static void getMails(FindCallback<ParseObject> callback, String device_id) {

        ParseQuery query = ParseQuery.getQuery(MODEL_DEVICE);
        query.whereEqualTo("device_id", device_id);
        query.findInBackground(callback);

    }

    //Remove notification from DB
    public static void removeNotification(final String notificationID) {

        ParseQuery query = ParseQuery.getQuery(MODEL_NOTIFICATION);
        // Looks the notification up by its object id and deletes it; for an unknown id, object is
        // null and nothing is deleted.
        query.getInBackground(notificationID, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (object != null) {
                    object.deleteInBackground();
                }
            }
        });
    }

    public static void setNotificationsAsRead(ArrayList<Notification> notifications) {

        // Runs one fetch and one save per notification, each on its own, with no signal when all
        // are done; an empty list does nothing.
        for (Notification notification : notifications) {

            ParseQuery query = ParseQuery.getQuery(MODEL_NOTIFICATION);
            query.getInBackground(notification.getObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (object != null) {
                        // Only the is_read flag changes; other fields of the stored notification
                        // are saved as fetched.
                        object.put("is_read", true);
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Wake up background cloud function which scan for a device mails
     * @param deviceId
     */
    public static void scanForADevice(String deviceId) {

        // The cloud function receives the device id under the key "device_id"; the function name
        // and key must match the server code.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        ParseCloud.callFunctionInBackground("scanForADevice", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                // Failures are only logged, since callers get no callback and cannot react to
                // them.
                if (e != null) {
                    Log.e("scanForaDevice", e.getLocalizedMessage());
                }
            }
        });
    }


}
