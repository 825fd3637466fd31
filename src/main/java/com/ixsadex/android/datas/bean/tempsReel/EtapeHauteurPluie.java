package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A rain height graph page.
 */
public class EtapeHauteurPluie extends EtapeTempsReel {

    public EtapeHauteurPluie(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
