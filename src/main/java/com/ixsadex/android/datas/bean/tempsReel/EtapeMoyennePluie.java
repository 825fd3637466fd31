package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A rain average graph page.
 */
public class EtapeMoyennePluie extends EtapeTempsReel {

    public EtapeMoyennePluie(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
