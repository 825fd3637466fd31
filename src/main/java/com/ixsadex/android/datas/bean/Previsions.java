package com.ixsadex.android.datas.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A city's forecast: its days, then the trend entries that follow them.
 */
public class Previsions implements Serializable {

    private String dateIso;
    private String ville;
    private final ArrayList<Prevision> previsions = new ArrayList<>();
    private final ArrayList<PrevisionEnsuite> previsionsEnsuite = new ArrayList<>();

    /** Update time of the forecast, ISO. */
    public String getDateIso() {
        return dateIso;
    }

    public void setDateIso(String dateIso) {
        this.dateIso = dateIso;
    }

    /** The city, as the webservice names it (its code). */
    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public ArrayList<Prevision> getPrevisions() {
        return previsions;
    }

    public ArrayList<PrevisionEnsuite> getPrevisionsEnsuite() {
        return previsionsEnsuite;
    }

    /** The day at index, or null when there is none. */
    public Prevision getPrevision(int index) {
        return index >= 0 && index < previsions.size() ? previsions.get(index) : null;
    }

    /** The days followed by the trend entries. */
    public List<Object> getAllPrevisions() {
        List<Object> all = new ArrayList<>(previsions);
        all.addAll(previsionsEnsuite);
        return all;
    }
}
