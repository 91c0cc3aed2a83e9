/*
 * Plain value holder with no Gson annotations, built through its constructor, which copies each of
 * the six arguments into the same-named public field; type is a free-form string that is never
 * checked.
 */
package com.zenrovio.app.models;

public class ConfigItem {
    public int id;
    public String title;
    public String subtitle;
    public String imageUrl;
    public boolean isActive;
    public String type;
    
    public ConfigItem(int id, String title, String subtitle, String imageUrl, boolean isActive, String type) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.isActive = isActive;
        this.type = type;
    }
}
