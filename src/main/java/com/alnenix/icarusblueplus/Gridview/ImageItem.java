package com.alnenix.icarusblueplus.Gridview;

/**
 * One selectable icon: a drawable resource id from Icons.ImageIDs and whether it is the chosen one.
 */
public class ImageItem {
    private int image;
    private boolean state = false;

    public ImageItem(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
