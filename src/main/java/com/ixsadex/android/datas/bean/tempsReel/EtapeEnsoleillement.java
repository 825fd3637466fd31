/*
 * Sunshine graph page titled by string resources, with empty title text and dashboard key 0.
 */
package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A sunshine graph page.
 */
public class EtapeEnsoleillement extends EtapeTempsReel {

    public EtapeEnsoleillement(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
