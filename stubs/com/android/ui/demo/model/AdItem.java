/*
 * Plain stand-in for the ad SDK's cross-promotion item: one entry of a placement's list in the
 * extra data.
 */
package com.android.ui.demo.model;

public class AdItem {
    private final String id;
    private final String title;
    private final String description;
    private final String iconUrl;
    /** Class or action name to start when the app is installed; may be null. */
    public final String component;

    public AdItem(String id, String title, String description, String iconUrl, String component) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.component = component;
    }

    /** The promoted app's package name. */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getComponent() {
        return component;
    }
}
