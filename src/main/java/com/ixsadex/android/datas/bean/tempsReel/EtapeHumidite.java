/*
 * Humidity graph page titled by string resources, with empty title text and dashboard key 0.
 */
package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A humidity graph page.
 */
public class EtapeHumidite extends EtapeTempsReel {

    public EtapeHumidite(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
