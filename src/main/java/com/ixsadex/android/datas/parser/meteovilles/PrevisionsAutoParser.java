/*
 * Reads the auto forecast feed into the same Previsions type as the forecast feed, but with
 * PrevisionAutoJour days that carry hourly entries. The root gives the city and update time. Each
 * jour element starts a new current day, which is added to the list at once, and each heure
 * element after it becomes a PrevisionAutoHoraire appended to that day. Only start tags are looked
 * at, so each hour joins the last day started, whatever element it nests in.
 */
package com.ixsadex.android.datas.parser.meteovilles;

import com.ixsadex.android.datas.bean.PrevisionAutoHoraire;
import com.ixsadex.android.datas.bean.PrevisionAutoJour;
import com.ixsadex.android.datas.bean.Previsions;
import com.ixsadex.android.datas.parser.XmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The auto forecast feed:
 * {@code <previsions ville dateIso><jour dateIso ...><heure heure temp picto prec ventForce ventPicto/>...</jour>...</previsions>}.
 */
public class PrevisionsAutoParser extends XmlParser<Previsions> {

    @Override
    public Previsions parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser p = open(in);
        Previsions previsions = new Previsions();
        // The day that following heure elements join; it is never cleared, so it stays the last
        // day until the next jour.
        PrevisionAutoJour jour = null;
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (p.getName()) {
                case "previsions":
                    previsions.setVille(attr(p, "ville"));
                    previsions.setDateIso(attr(p, "dateIso"));
                    break;
                case "jour":
                    jour = new PrevisionAutoJour();
                    readDay(p, jour);
                    jour.setPictoAM(intAttr(p, "pictoAM"));
                    jour.setPictoPM(intAttr(p, "pictoPM"));
                    jour.setTempMin(intAttr(p, "tempMin"));
                    jour.setTempMax(intAttr(p, "tempMax"));
                    // Read with attr rather than intAttr, so a word or a decimal survives instead
                    // of becoming 0.
                    jour.setPrec(attr(p, "prec"));
                    jour.setRafales(intAttr(p, "rafales"));
                    jour.setVentForce(intAttr(p, "ventForce"));
                    jour.setVentDirectionLib(attr(p, "ventDirectionLib"));
                    jour.setVentPicto(intAttr(p, "ventPicto"));
                    // Added at once, so the hours appended later already belong to the listed day.
                    previsions.getPrevisions().add(jour);
                    break;
                case "heure":
                    // An heure before any jour has no day to join and is dropped.
                    if (jour != null) {
                        PrevisionAutoHoraire heure = new PrevisionAutoHoraire();
                        // The raw timestamp is kept; PrevisionAutoHoraire.getHeureOnly cuts the
                        // hour out of it.
                        heure.setHeure(attr(p, "heure"));
                        heure.setTemp(attr(p, "temp"));
                        heure.setPicto(intAttr(p, "picto"));
                        heure.setPrec(attr(p, "prec"));
                        heure.setVentForce(intAttr(p, "ventForce"));
                        heure.setVentPicto(intAttr(p, "ventPicto"));
                        // The day is already in previsions, so adding to its live list is enough.
                        jour.getPrevisionsAutoHoraires().add(heure);
                    }
                    break;
                default:
                    break;
            }
        }
        return previsions;
    }
}
