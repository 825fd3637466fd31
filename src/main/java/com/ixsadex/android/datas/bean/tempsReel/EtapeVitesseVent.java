package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A wind speed graph page.
 */
public class EtapeVitesseVent extends EtapeTempsReel {

    public EtapeVitesseVent(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
