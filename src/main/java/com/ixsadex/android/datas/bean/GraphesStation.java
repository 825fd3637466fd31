package com.ixsadex.android.datas.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The station feed: the webcam and the graph image URLs, by name. A missing one is null.
 */
public class GraphesStation implements Serializable {

    private final HashMap<String, String> values = new HashMap<>();

    /** Sets one value by its name, e.g. "urlTemperatureRT". */
    public void put(String name, String value) {
        values.put(name, value);
    }

    public String getLocalisationWebcam() {
        return values.get("localisationWebcam");
    }

    public String getUrlWebcam() {
        return values.get("urlWebcam");
    }

    public String getUrlTemperatureAuVent() {
        return values.get("urlTemperatureAuVent");
    }

    public String getUrlEnsoleillement() {
        return values.get("urlEnsoleillement");
    }

    public String getUrlTemperatureRT() {
        return values.get("urlTemperatureRT");
    }

    public String getUrlTemperatureDay() {
        return values.get("urlTemperatureDay");
    }

    public String getUrlTemperatureWeek() {
        return values.get("urlTemperatureWeek");
    }

    public String getUrlTemperatureMonth() {
        return values.get("urlTemperatureMonth");
    }

    public String getUrlTemperatureYear() {
        return values.get("urlTemperatureYear");
    }

    public String getUrlPressionRT() {
        return values.get("urlPressionRT");
    }

    public String getUrlPressionDay() {
        return values.get("urlPressionDay");
    }

    public String getUrlPressionWeek() {
        return values.get("urlPressionWeek");
    }

    public String getUrlPressionMonth() {
        return values.get("urlPressionMonth");
    }

    public String getUrlPressionYear() {
        return values.get("urlPressionYear");
    }

    public String getUrlDirectionVentRT() {
        return values.get("urlDirectionVentRT");
    }

    public String getUrlDirectionVentDay() {
        return values.get("urlDirectionVentDay");
    }

    public String getUrlDirectionVentWeek() {
        return values.get("urlDirectionVentWeek");
    }

    public String getUrlDirectionVentMonth() {
        return values.get("urlDirectionVentMonth");
    }

    public String getUrlDirectionVentYear() {
        return values.get("urlDirectionVentYear");
    }

    public String getUrlForceVentRT() {
        return values.get("urlForceVentRT");
    }

    public String getUrlForceVentDay() {
        return values.get("urlForceVentDay");
    }

    public String getUrlForceVentWeek() {
        return values.get("urlForceVentWeek");
    }

    public String getUrlForceVentMonth() {
        return values.get("urlForceVentMonth");
    }

    public String getUrlForceVentYear() {
        return values.get("urlForceVentYear");
    }

    public String getUrlRafalesVentRT() {
        return values.get("urlRafalesVentRT");
    }

    public String getUrlRafalesVentDay() {
        return values.get("urlRafalesVentDay");
    }

    public String getUrlRafalesVentWeek() {
        return values.get("urlRafalesVentWeek");
    }

    public String getUrlRafalesVentMonth() {
        return values.get("urlRafalesVentMonth");
    }

    public String getUrlRafalesVentYear() {
        return values.get("urlRafalesVentYear");
    }

    public String getUrlHumiditeRT() {
        return values.get("urlHumiditeRT");
    }

    public String getUrlHumiditeDay() {
        return values.get("urlHumiditeDay");
    }

    public String getUrlHumiditeWeek() {
        return values.get("urlHumiditeWeek");
    }

    public String getUrlHumiditeMonth() {
        return values.get("urlHumiditeMonth");
    }

    public String getUrlHumiditeYear() {
        return values.get("urlHumiditeYear");
    }

    public String getUrlPluieHauteurRT() {
        return values.get("urlPluieHauteurRT");
    }

    public String getUrlPluieHauteurDay() {
        return values.get("urlPluieHauteurDay");
    }

    public String getUrlPluieHauteurWeek() {
        return values.get("urlPluieHauteurWeek");
    }

    public String getUrlPluieHauteurMonth() {
        return values.get("urlPluieHauteurMonth");
    }

    public String getUrlPluieHauteurYear() {
        return values.get("urlPluieHauteurYear");
    }

    public String getUrlPluieDebitRT() {
        return values.get("urlPluieDebitRT");
    }

    public String getUrlPluieDebitDay() {
        return values.get("urlPluieDebitDay");
    }

    public String getUrlPluieDebitWeek() {
        return values.get("urlPluieDebitWeek");
    }

    public String getUrlPluieDebitMonth() {
        return values.get("urlPluieDebitMonth");
    }

    public String getUrlPluieDebitYear() {
        return values.get("urlPluieDebitYear");
    }

    public String getUrlPluieMoyenneRT() {
        return values.get("urlPluieMoyenneRT");
    }

    public String getUrlPluieMoyenneDay() {
        return values.get("urlPluieMoyenneDay");
    }

    public String getUrlPluieMoyenneWeek() {
        return values.get("urlPluieMoyenneWeek");
    }

    public String getUrlPluieMoyenneMonth() {
        return values.get("urlPluieMoyenneMonth");
    }

    public String getUrlPluieMoyenneYear() {
        return values.get("urlPluieMoyenneYear");
    }
}
