/*
 * Temperature graph page titled by string resources. The three-argument constructor delegates with
 * dashboard key 0, and the four-argument one passes the given key on to EtapeTempsReel.
 */
package com.ixsadex.android.datas.bean.tempsReel;

/**
 * A temperature graph page.
 */
public class EtapeTemperature extends EtapeTempsReel {

    public EtapeTemperature(int titre, int sousTitre, String url) {
        this(titre, sousTitre, url, 0);
    }

    public EtapeTemperature(int titre, int sousTitre, String url, int dashboardKey) {
        super(titre, sousTitre, "", url, dashboardKey);
    }
}
