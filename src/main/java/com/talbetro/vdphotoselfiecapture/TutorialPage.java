package com.talbetro.vdphotoselfiecapture;

/**
 * One page of the tutorial: its picture, title and description.
 */
public final class TutorialPage {
    public final int imageResId;
    public final String title;
    public final String description;

    public TutorialPage(final int imageResId, final String title, final String description) {
        this.imageResId = imageResId;
        this.title = title;
        this.description = description;
    }
}
