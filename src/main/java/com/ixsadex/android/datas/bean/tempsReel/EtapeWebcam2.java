/*
 * Webcam page titled by a single string resource, with subtitle resource 0 and the caller's
 * dashboard key.
 */
package com.ixsadex.android.datas.bean.tempsReel;

/**
 * The station's webcam page.
 */
public class EtapeWebcam2 extends EtapeTempsReel {

    public EtapeWebcam2(int titre, String localisation, String url, int dashboardKey) {
        super(titre, 0, "", url, dashboardKey);
    }
}
