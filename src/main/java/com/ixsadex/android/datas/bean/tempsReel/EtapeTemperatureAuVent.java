/*
 * Wind-chill temperature graph page titled by string resources, with empty title text and
 * dashboard key 0.
 */
package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A wind-chill temperature graph page.
 */
public class EtapeTemperatureAuVent extends EtapeTempsReel {

    public EtapeTemperatureAuVent(int titre, int sousTitre, String url) {
        super(titre, sousTitre, "", url, 0);
    }
}
