package com.ixsadex.android.datas.bean;

import java.io.Serializable;

/**
 * One forecast day, as listed in {@link Previsions#getPrevisions()}: a {@link PrevisionJour}
 * (forecast feed) or a {@link PrevisionAutoJour} (auto forecast feed).
 */
public abstract class Prevision implements Serializable {

    private String dateIso;

    /** The day, ISO yyyy-MM-dd'T'HH:mm:ss. */
    public String getDateIso() {
        return dateIso;
    }

    public void setDateIso(String dateIso) {
        this.dateIso = dateIso;
    }
}
