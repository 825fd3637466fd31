package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A page titled by a text rather than a string resource.
 */
public class EtapeSimple extends EtapeTempsReel {

    public EtapeSimple(String titre, String sousTitre, String url) {
        this(titre, sousTitre, url, 0);
    }

    public EtapeSimple(String titre, String sousTitre, String url, int dashboardKey) {
        super(0, 0, sousTitre.isEmpty() ? titre : titre + " " + sousTitre, url, dashboardKey);
    }
}
