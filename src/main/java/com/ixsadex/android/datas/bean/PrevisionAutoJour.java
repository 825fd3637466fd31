/*
 * Extends the shared Prevision day with the auto feed's daily summary: morning and afternoon
 * pictograms, minimum and maximum temperatures, rain, gusts, wind force and direction, plus the
 * hours of that day. PrevisionsAutoParser sets the single values from a jour element's attributes.
 * It then appends each following heure entry to the list returned by getPrevisionsAutoHoraires, so
 * the hours fill in document order.
 */
package com.ixsadex.android.datas.bean;

import java.util.ArrayList;

/**
 * A forecast day from the auto forecast feed (PrevisionsAutoParser), with its hours.
 */
public class PrevisionAutoJour extends Prevision {

    /**
     * Pictograms, temperatures, gusts and wind values are read with intAttr, so each is 0 when the
     * feed omits it or sends a non-number.
     */
    private int pictoAM;
    private int pictoPM;
    private int tempMin;
    private int tempMax;
    private String prec;
    private int rafales;
    private int ventForce;
    private String ventDirectionLib;
    private int ventPicto;
    /**
     * Created empty with the day and never replaced. The getter hands out this same list, so the
     * parser adds hours to it directly, and a day without heure elements keeps it empty.
     */
    private final ArrayList<PrevisionAutoHoraire> previsionsAutoHoraires = new ArrayList<>();

    public int getPictoAM() {
        return pictoAM;
    }

    public void setPictoAM(int pictoAM) {
        this.pictoAM = pictoAM;
    }

    public int getPictoPM() {
        return pictoPM;
    }

    public void setPictoPM(int pictoPM) {
        this.pictoPM = pictoPM;
    }

    public int getTempMin() {
        return tempMin;
    }

    public void setTempMin(int tempMin) {
        this.tempMin = tempMin;
    }

    public int getTempMax() {
        return tempMax;
    }

    public void setTempMax(int tempMax) {
        this.tempMax = tempMax;
    }

    /** Rain, in mm, or a word such as "traces". */
    public String getPrec() {
        return prec;
    }

    public void setPrec(String prec) {
        this.prec = prec;
    }

    /** Gusts, in km/h. */
    public int getRafales() {
        return rafales;
    }

    public void setRafales(int rafales) {
        this.rafales = rafales;
    }

    /** Wind, in km/h. */
    public int getVentForce() {
        return ventForce;
    }

    public void setVentForce(int ventForce) {
        this.ventForce = ventForce;
    }

    /** Wind direction, "NO". */
    public String getVentDirectionLib() {
        return ventDirectionLib;
    }

    public void setVentDirectionLib(String ventDirectionLib) {
        this.ventDirectionLib = ventDirectionLib;
    }

    /** Wind direction code: 0 variable, 1 N ... 8 NO. */
    public int getVentPicto() {
        return ventPicto;
    }

    public void setVentPicto(int ventPicto) {
        this.ventPicto = ventPicto;
    }

    public ArrayList<PrevisionAutoHoraire> getPrevisionsAutoHoraires() {
        return previsionsAutoHoraires;
    }
}
