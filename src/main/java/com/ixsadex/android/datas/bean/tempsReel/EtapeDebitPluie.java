package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A rain rate graph page.
 */
public class EtapeDebitPluie extends EtapeTempsReel {

    public EtapeDebitPluie(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
