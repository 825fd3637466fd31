/*
 * Pressure graph page titled by string resources, with empty title text and dashboard key 0.
 */
package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A pressure graph page.
 */
public class EtapePression extends EtapeTempsReel {

    public EtapePression(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
