/*
 * Holds one immutable more-apps entry of three strings, set once by the constructor and read
 * through getters.
 */
package moreapps;

/**
 * One entry of the more-apps list: its name, the address of its icon and its store link.
 */
public class AppItem {
    private final String name;
    private final String icon;
    private final String link;

    public AppItem(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
