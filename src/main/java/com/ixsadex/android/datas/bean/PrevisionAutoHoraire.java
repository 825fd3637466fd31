/*
 * Holds one hourly entry of an auto forecast day. PrevisionsAutoParser fills it through the
 * setters from one heure element's attributes, and getHeureOnly derives the hour of day from the
 * stored ISO timestamp.
 */
package com.ixsadex.android.datas.bean;

import java.io.Serializable;

/**
 * One hour of a {@link PrevisionAutoJour}.
 */
public class PrevisionAutoHoraire implements Serializable {

    private String heure;
    private String temp;
    private int picto;
    private String prec;
    private int ventForce;
    private int ventPicto;

    /** The hour, ISO yyyy-MM-dd'T'HH:mm:ss. */
    public void setHeure(String heure) {
        this.heure = heure;
    }

    /** The hour of day alone, "14". */
    public String getHeureOnly() {
        // Finds the 'T' between the date and the time; a null heure gives -1, so null is returned
        // unchanged.
        int timeSeparator = heure == null ? -1 : heure.indexOf('T');
        // Keeps up to two characters after the 'T': for yyyy-MM-ddT14:00:00 the 'T' is at 10, so
        // substring(11, 13) gives "14". The min stops a short value ending in "T9" from
        // overrunning, and a value with no 'T' is returned whole.
        return timeSeparator < 0 ? heure : heure.substring(timeSeparator + 1, Math.min(timeSeparator + 3, heure.length()));
    }

    /** Temperature, "12.7". */
    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public int getPicto() {
        return picto;
    }

    public void setPicto(int picto) {
        this.picto = picto;
    }

    /** Rain, in mm. */
    public String getPrec() {
        return prec;
    }

    public void setPrec(String prec) {
        this.prec = prec;
    }

    /** Wind, in km/h. */
    public int getVentForce() {
        return ventForce;
    }

    public void setVentForce(int ventForce) {
        this.ventForce = ventForce;
    }

    /** Wind direction code: 0 variable, 1 N ... 8 NO. */
    public int getVentPicto() {
        return ventPicto;
    }

    public void setVentPicto(int ventPicto) {
        this.ventPicto = ventPicto;
    }
}
