package com.zenrovio.app;

/**
 * One page of the intro slider: a background drawable, a title and a description.
 */
public class SliderItem {

    private final int image;
    private final String title;
    private final String desc;

    public SliderItem(int image, String title, String desc) {
        this.image = image;
        this.title = title;
        this.desc = desc;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
