package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A wind gusts graph page.
 */
public class EtapeRafalesVent extends EtapeTempsReel {

    public EtapeRafalesVent(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
