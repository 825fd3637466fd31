/*
 * Rain-tracking page titled by string resources, with empty title text, that carries the dashboard
 * key the caller passes.
 */
package com.ixsadex.android.datas.bean.tempsReel;

/**
 * The rain-tracking web page.
 */
public class EtapeSuiviPluies extends EtapeTempsReel {

    public EtapeSuiviPluies(int titre, int sousTitre, String url, int dashboardKey) {
        super(titre, sousTitre, "", url, dashboardKey);
    }
}
