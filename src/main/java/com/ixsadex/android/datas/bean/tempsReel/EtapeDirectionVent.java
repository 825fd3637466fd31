package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A wind direction graph page.
 */
public class EtapeDirectionVent extends EtapeTempsReel {

    public EtapeDirectionVent(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
