/*
 * Wraps a Parse object and exposes its "emails" list. The list is returned as a new ArrayList,
 * which is empty when the field is absent.
 */
package software.talrolor.hackerdefenser.model;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class Device {

    private final ParseObject parseObject;

    public Device(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public ArrayList<String> getEmailList() {
        List<String> emails = parseObject.getList("emails");
        // Because the list is copied, callers can change what they get back without touching the
        // Parse object's own list.
        return emails == null ? new ArrayList<>() : new ArrayList<>(emails);
    }
}
