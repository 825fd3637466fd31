package com.ixsadex.android.datas.bean;

import java.io.Serializable;

/**
 * A weather observation posted by a user.
 */
public class Observation implements Serializable {

    private String date;
    private String temperature;
    private int picto;
    private String dirvent;
    private String forcevent;
    private String pression;
    private String observation;
    private String observation2;
    private String localisation;
    private String departement;
    private String pseudo;

    /** ISO date and time. */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** "12", or a text such as "N.C". */
    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public int getPicto() {
        return picto;
    }

    public void setPicto(int picto) {
        this.picto = picto;
    }

    public String getDirvent() {
        return dirvent;
    }

    public void setDirvent(String dirvent) {
        this.dirvent = dirvent;
    }

    public String getForcevent() {
        return forcevent;
    }

    public void setForcevent(String forcevent) {
        this.forcevent = forcevent;
    }

    public String getPression() {
        return pression;
    }

    public void setPression(String pression) {
        this.pression = pression;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getObservation2() {
        return observation2;
    }

    public void setObservation2(String observation2) {
        this.observation2 = observation2;
    }

    public String getLocalisation() {
        return localisation;
    }

    public void setLocalisation(String localisation) {
        this.localisation = localisation;
    }

    public String getDepartement() {
        return departement;
    }

    public void setDepartement(String departement) {
        this.departement = departement;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }
}
