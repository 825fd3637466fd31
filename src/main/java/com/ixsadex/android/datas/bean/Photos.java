package com.ixsadex.android.datas.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The photos feed.
 */
public class Photos implements Serializable {

    private final ArrayList<Photo> photos = new ArrayList<>();

    public ArrayList<Photo> getPhotos() {
        return photos;
    }
}
