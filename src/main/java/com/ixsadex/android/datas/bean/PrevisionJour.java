/*
 * Extends the shared Prevision day with the forecast feed's values: an HTML comment, pictograms
 * and maximum temperatures for four parts of the day, freezing level, seasonal deviation,
 * pollution, rain risk and total, gusts, wind and two flags. PrevisionsParser fills it from a jour
 * element's attributes, using 0 for missing numbers and false for missing flags. It then sets the
 * comment from a child commentaire element. getIntEcartSaisonnier gives the seasonal deviation as
 * a number.
 */
package com.ixsadex.android.datas.bean;

/**
 * A forecast day from the forecast feed (PrevisionsParser).
 */
public class PrevisionJour extends Prevision {

    /**
     * Set after the other fields, when the parser reaches the child commentaire element; it stays
     * null if the day has none.
     */
    private String commentaire;
    private int iso;
    /**
     * The morning, afternoon, evening and night pictograms and temperatures come from intAttr, so
     * a missing attribute reads as 0, the same as a real 0.
     */
    private int pictoMatin;
    private int pictoApresMidi;
    private int pictoSoiree;
    private int pictoNuit;
    private int tempMaxMatin;
    private int tempMaxApresMidi;
    private int tempMaxSoir;
    private int tempMaxNuit;
    /**
     * Stored as the feed's text; getIntEcartSaisonnier turns it into a number.
     */
    private String ecartSaisonnier;
    private int pollution;
    /**
     * Read with attr, so it stays null when the attribute is absent, unlike the numeric fields,
     * which fall back to 0.
     */
    private String tempInstant;
    /**
     * Both flags come from boolAttr: true only for "1" or "true" in any casing, and false
     * otherwise, including when the attribute is absent.
     */
    private boolean aConfirmer;
    private boolean incertain;
    private int risquePluie;
    /**
     * Kept as the feed's text; reading it through intAttr would turn "2.5" into 0.
     */
    private String cumulPluies;
    private int rafales;
    private int ventDirection;
    private int ventForce;

    /** HTML text. */
    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    /** Freezing level, in metres. */
    public int getIso() {
        return iso;
    }

    public void setIso(int iso) {
        this.iso = iso;
    }

    public int getPictoMatin() {
        return pictoMatin;
    }

    public void setPictoMatin(int pictoMatin) {
        this.pictoMatin = pictoMatin;
    }

    public int getPictoApresMidi() {
        return pictoApresMidi;
    }

    public void setPictoApresMidi(int pictoApresMidi) {
        this.pictoApresMidi = pictoApresMidi;
    }

    public int getPictoSoiree() {
        return pictoSoiree;
    }

    public void setPictoSoiree(int pictoSoiree) {
        this.pictoSoiree = pictoSoiree;
    }

    public int getPictoNuit() {
        return pictoNuit;
    }

    public void setPictoNuit(int pictoNuit) {
        this.pictoNuit = pictoNuit;
    }

    public int getTempMaxMatin() {
        return tempMaxMatin;
    }

    public void setTempMaxMatin(int tempMaxMatin) {
        this.tempMaxMatin = tempMaxMatin;
    }

    public int getTempMaxApresMidi() {
        return tempMaxApresMidi;
    }

    public void setTempMaxApresMidi(int tempMaxApresMidi) {
        this.tempMaxApresMidi = tempMaxApresMidi;
    }

    public int getTempMaxSoir() {
        return tempMaxSoir;
    }

    public void setTempMaxSoir(int tempMaxSoir) {
        this.tempMaxSoir = tempMaxSoir;
    }

    public int getTempMaxNuit() {
        return tempMaxNuit;
    }

    public void setTempMaxNuit(int tempMaxNuit) {
        this.tempMaxNuit = tempMaxNuit;
    }

    /** Deviation from the season's normal, "+2". */
    public String getEcartSaisonnier() {
        return ecartSaisonnier;
    }

    public void setEcartSaisonnier(String ecartSaisonnier) {
        this.ecartSaisonnier = ecartSaisonnier;
    }

    /** 0 to 10, 0 = none. */
    public int getPollution() {
        return pollution;
    }

    public void setPollution(int pollution) {
        this.pollution = pollution;
    }

    /** Current temperature, "15.4"; null when none. */
    public String getTempInstant() {
        return tempInstant;
    }

    public void setTempInstant(String tempInstant) {
        this.tempInstant = tempInstant;
    }

    public boolean isAConfirmer() {
        return aConfirmer;
    }

    public void setAConfirmer(boolean aConfirmer) {
        this.aConfirmer = aConfirmer;
    }

    public boolean isIncertain() {
        return incertain;
    }

    public void setIncertain(boolean incertain) {
        this.incertain = incertain;
    }

    /** Rain risk, in %. */
    public int getRisquePluie() {
        return risquePluie;
    }

    public void setRisquePluie(int risquePluie) {
        this.risquePluie = risquePluie;
    }

    /** Rain total, in mm. */
    public String getCumulPluies() {
        return cumulPluies;
    }

    public void setCumulPluies(String cumulPluies) {
        this.cumulPluies = cumulPluies;
    }

    /** Gusts, in km/h. */
    public int getRafales() {
        return rafales;
    }

    public void setRafales(int rafales) {
        this.rafales = rafales;
    }

    /** Wind direction code: 0 variable, 1 N, 2 NE ... 8 NO. */
    public int getVentDirection() {
        return ventDirection;
    }

    public void setVentDirection(int ventDirection) {
        this.ventDirection = ventDirection;
    }

    /** Wind force code: 1 faible ... 4 fort. */
    public int getVentForce() {
        return ventForce;
    }

    public void setVentForce(int ventForce) {
        this.ventForce = ventForce;
    }

    /** ecartSaisonnier as a number, 0 when there is none. */
    public int getIntEcartSaisonnier() {
        // A missing deviation counts as 0.
        if (ecartSaisonnier == null) {
            return 0;
        }
        try {
            // Trims first because parseInt rejects spaces: " +2 " becomes "+2", which parseInt
            // reads as 2, and "-3" gives -3.
            return Integer.parseInt(ecartSaisonnier.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
