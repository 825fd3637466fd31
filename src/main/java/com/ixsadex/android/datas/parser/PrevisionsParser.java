/*
 * Reads the forecast feed into a Previsions: the root's city and update time, one PrevisionJour
 * per jour element and one PrevisionEnsuite per ensuite element, each appended in document order.
 * The loop looks only at start tags and keeps at most one current entry, either the last day or
 * the last trend entry. That way a commentaire element, whose text comes after its parent's
 * attributes, goes to the right one. Missing numbers fall back to 0 and missing flags to false.
 */
package com.ixsadex.android.datas.parser;

import com.ixsadex.android.datas.bean.PrevisionEnsuite;
import com.ixsadex.android.datas.bean.PrevisionJour;
import com.ixsadex.android.datas.bean.Previsions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The forecast feed:
 * {@code <previsions ville dateIso><jour dateIso ...><commentaire>html</commentaire></jour>...
 * <ensuite dateIso picto><commentaire>html</commentaire></ensuite></previsions>}.
 */
public class PrevisionsParser extends XmlParser<Previsions> {

    @Override
    public Previsions parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser p = open(in);
        Previsions previsions = new Previsions();
        // At most one of jour and ensuite is set at a time; each case clears the other one.
        PrevisionJour jour = null;
        PrevisionEnsuite ensuite = null;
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
                    jour = new PrevisionJour();
                    // Keeps the rule that only one current entry is set, so a later comment
                    // reaches this day.
                    ensuite = null;
                    // Date, sunrise, sunset and saint's day are read by the shared helper, the
                    // same one the auto feed uses.
                    readDay(p, jour);
                    jour.setIso(intAttr(p, "iso"));
                    jour.setPictoMatin(intAttr(p, "pictoMatin"));
                    jour.setPictoApresMidi(intAttr(p, "pictoApresMidi"));
                    jour.setPictoSoiree(intAttr(p, "pictoSoiree"));
                    jour.setPictoNuit(intAttr(p, "pictoNuit"));
                    jour.setTempMaxMatin(intAttr(p, "tempMaxMatin"));
                    jour.setTempMaxApresMidi(intAttr(p, "tempMaxApresMidi"));
                    jour.setTempMaxSoir(intAttr(p, "tempMaxSoir"));
                    jour.setTempMaxNuit(intAttr(p, "tempMaxNuit"));
                    jour.setEcartSaisonnier(attr(p, "ecartSaisonnier"));
                    jour.setPollution(intAttr(p, "pollution"));
                    jour.setTempInstant(attr(p, "tempInstant"));
                    jour.setAConfirmer(boolAttr(p, "aConfirmer"));
                    jour.setIncertain(boolAttr(p, "incertain"));
                    jour.setRisquePluie(intAttr(p, "risquePluie"));
                    jour.setCumulPluies(attr(p, "cumulPluies"));
                    jour.setRafales(intAttr(p, "rafales"));
                    jour.setVentDirection(intAttr(p, "ventDirection"));
                    jour.setVentForce(intAttr(p, "ventForce"));
                    // The day is added before its comment is read; the later setCommentaire
                    // changes the same object already in the list.
                    previsions.getPrevisions().add(jour);
                    break;
                case "ensuite":
                    ensuite = new PrevisionEnsuite();
                    // Without this, a trend entry's commentaire would match jour first and
                    // overwrite the last day's comment.
                    jour = null;
                    ensuite.setDateIso(attr(p, "dateIso"));
                    ensuite.setPicto(intAttr(p, "picto"));
                    previsions.getPrevisionsEnsuite().add(ensuite);
                    break;
                case "commentaire":
                    // nextText reads the text up to the closing tag, so the HTML must come as
                    // text. A commentaire holding child elements makes it throw.
                    String text = p.nextText();
                    if (jour != null) {
                        jour.setCommentaire(text);
                    } else if (ensuite != null) {
                        ensuite.setCommentaire(text);
                    }
                    break;
                default:
                    break;
            }
        }
        return previsions;
    }
}
