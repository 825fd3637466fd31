package com.ixsadex.android.datas.bean.tempsReel;

/**
 * One page of the real-time screens: a title (a string resource, or a text when the resource is
 * 0), an optional subtitle resource, the graph or page URL and the dashboard key that opens it.
 */
public abstract class EtapeTempsReel {

    private final Integer titre;
    private final Integer sousTitre;
    private final String titreString;
    private final String url;
    private final int dashboardKey;

    protected EtapeTempsReel(int titre, int sousTitre, String titreString, String url, int dashboardKey) {
        this.titre = titre;
        this.sousTitre = sousTitre;
        this.titreString = titreString;
        this.url = url;
        this.dashboardKey = dashboardKey;
    }

    /** Title string resource; 0 when the title is {@link #getTitreString()}. */
    public Integer getTitre() {
        return titre;
    }

    /** Subtitle string resource; 0 when there is none. */
    public Integer getSousTitre() {
        return sousTitre;
    }

    /** Title text, "" when the title is a resource. */
    public String getTitreString() {
        return titreString;
    }

    /** URL of the page's graph or page; null when the station has none. */
    public String getNewUrlGraphique() {
        return url;
    }

    public int getDashboardKey() {
        return dashboardKey;
    }
}
