package com.ixsadex.android.datas.bean;

import java.io.Serializable;

/**
 * One forecast day, as listed in {@link Previsions#getPrevisions()}: a {@link PrevisionJour}
 * (forecast feed) or a {@link PrevisionAutoJour} (auto forecast feed).
 */
public abstract class Prevision implements Serializable {

    private String dateIso;
    private String leverSoleil;
    private String coucherSoleil;
    private String fete;

    /** The day, ISO yyyy-MM-dd'T'HH:mm:ss. */
    public String getDateIso() {
        return dateIso;
    }

    public void setDateIso(String dateIso) {
        this.dateIso = dateIso;
    }

    /** Sunrise, "06:45". */
    public String getLeverSoleil() {
        return leverSoleil;
    }

    public void setLeverSoleil(String leverSoleil) {
        this.leverSoleil = leverSoleil;
    }

    public String getCoucherSoleil() {
        return coucherSoleil;
    }

    public void setCoucherSoleil(String coucherSoleil) {
        this.coucherSoleil = coucherSoleil;
    }

    /** Saint's day. */
    public String getFete() {
        return fete;
    }

    public void setFete(String fete) {
        this.fete = fete;
    }
}
