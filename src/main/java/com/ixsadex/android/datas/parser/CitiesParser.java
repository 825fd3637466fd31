/*
 * Reads the city search answer into a list of City beans, one per ville element in document order,
 * taking code, name and departement from that element's attributes. Other elements are skipped, so
 * an answer without ville gives an empty list, and a missing attribute leaves that field null.
 */
package com.ixsadex.android.datas.parser;

import com.ixsadex.android.datas.bean.City;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The city search answer: {@code <villes><ville code nom departement/>...</villes>}.
 */
public class CitiesParser extends XmlParser<List<City>> {

    @Override
    public List<City> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser p = open(in);
        List<City> cities = new ArrayList<>();
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            // Only start tags are matched, so end tags and text between elements pass by
            // untouched.
            if (event == XmlPullParser.START_TAG && "ville".equals(p.getName())) {
                City city = new City();
                city.setCode(attr(p, "code"));
                city.setName(attr(p, "nom"));
                city.setDepartement(attr(p, "departement"));
                cities.add(city);
            }
        }
        return cities;
    }
}
