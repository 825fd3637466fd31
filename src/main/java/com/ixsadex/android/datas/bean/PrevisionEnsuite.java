/*
 * Holds one trend entry that follows the forecast days: its ISO date, pictogram and HTML comment.
 * PrevisionsParser creates it from an ensuite element's attributes and sets the comment afterwards
 * from the child commentaire element.
 */
package com.ixsadex.android.datas.bean;

import java.io.Serializable;

/**
 * A trend entry after the forecast days.
 */
public class PrevisionEnsuite implements Serializable {

    private String dateIso;
    private String commentaire;
    private int picto;

    public String getDateIso() {
        return dateIso;
    }

    public void setDateIso(String dateIso) {
        this.dateIso = dateIso;
    }

    /** HTML text. */
    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    public int getPicto() {
        return picto;
    }

    public void setPicto(int picto) {
        this.picto = picto;
    }
}
