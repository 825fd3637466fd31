/*
 * Copies every attribute of the graphes element into a GraphesStation, keyed by the attribute
 * name, so the values kept follow whatever the feed sends rather than a fixed list of names. The
 * result stays empty when no graphes element appears; if several appear, all their attributes are
 * put in document order.
 */
package com.ixsadex.android.datas.parser;

import com.ixsadex.android.datas.bean.GraphesStation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The station feed: {@code <graphes ville localisationWebcam urlWebcam urlTemperatureRT .../>}, one
 * attribute per value the station has.
 */
public class GraphesStationParser extends XmlParser<GraphesStation> {

    @Override
    public GraphesStation parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser p = open(in);
        GraphesStation graphes = new GraphesStation();
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            if (event == XmlPullParser.START_TAG && "graphes".equals(p.getName())) {
                // Walks the attributes by index, so names the code never lists are kept too.
                for (int i = 0; i < p.getAttributeCount(); i++) {
                    graphes.put(p.getAttributeName(i), p.getAttributeValue(i));
                }
            }
        }
        return graphes;
    }
}
