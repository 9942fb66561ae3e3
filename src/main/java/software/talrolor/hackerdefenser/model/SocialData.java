/*
 * Holds an immutable pair: a social network type and a profile link. SocialAdapter shows the
 * type's name and opens the link on tap.
 */
package software.talrolor.hackerdefenser.model;

public class SocialData {

    public enum SOCIAL_TYPE {TWITTER, FACEBOOK, LINKEDIN, INSTAGRAM}

    private final SOCIAL_TYPE type;
    private final String link;

    public SocialData(SOCIAL_TYPE type, String link) {
        this.type = type;
        this.link = link;
    }

    public SOCIAL_TYPE getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
