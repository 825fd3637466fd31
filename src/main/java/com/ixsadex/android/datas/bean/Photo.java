package com.ixsadex.android.datas.bean;

import java.io.Serializable;

/**
 * A user photo: image paths relative to the webservice base URL and an HTML caption.
 */
public class Photo implements Serializable {

    private String urlThumb;
    private String urlPhoto;
    private String comment;

    public String getUrlThumb() {
        return urlThumb;
    }

    public void setUrlThumb(String urlThumb) {
        this.urlThumb = urlThumb;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }

    /** HTML caption. */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
