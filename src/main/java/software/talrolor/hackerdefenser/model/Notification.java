/*
 * Reads a Parse object's id, "message" string and creation time. ReportsAdapter uses these to
 * display notifications and to delete them by id.
 */
package software.talrolor.hackerdefenser.model;

import com.parse.ParseObject;

import java.util.Date;

public class Notification {

    private final ParseObject parseObject;

    public Notification(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public String getObjectId() {
        return parseObject.getObjectId();
    }

    public String getMessage() {
        return parseObject.getString("message");
    }

    public Date getCreatedAt() {
        return parseObject.getCreatedAt();
    }
}
