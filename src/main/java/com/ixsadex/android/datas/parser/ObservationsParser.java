/*
 * Reads the observations feed into a list of Observation beans, one per observation element in
 * document order. Every value except picto is stored as the attribute's text, which is null when
 * the attribute is missing. picto goes through intAttr and becomes 0 when absent or not a whole
 * number. A feed with no observation element gives an empty list.
 */
package com.ixsadex.android.datas.parser;

import com.ixsadex.android.datas.bean.Observation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The observations feed: {@code <observations><observation date temperature picto ... pseudo/>...</observations>}.
 */
public class ObservationsParser extends XmlParser<List<Observation>> {

    @Override
    public List<Observation> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser p = open(in);
        List<Observation> observations = new ArrayList<>();
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            // Each observation is built entirely from its attributes at the start tag, so nothing
            // waits for the end tag.
            if (event == XmlPullParser.START_TAG && "observation".equals(p.getName())) {
                Observation observation = new Observation();
                observation.setDate(attr(p, "date"));
                observation.setTemperature(attr(p, "temperature"));
                // The only numeric field: " 3 " is trimmed to 3, while "3a" falls back to 0.
                observation.setPicto(intAttr(p, "picto"));
                observation.setDirvent(attr(p, "dirvent"));
                observation.setForcevent(attr(p, "forcevent"));
                observation.setPression(attr(p, "pression"));
                observation.setObservation(attr(p, "observation"));
                observation.setObservation2(attr(p, "observation2"));
                observation.setLocalisation(attr(p, "localisation"));
                observation.setDepartement(attr(p, "departement"));
                observation.setPseudo(attr(p, "pseudo"));
                observations.add(observation);
            }
        }
        return observations;
    }
}
