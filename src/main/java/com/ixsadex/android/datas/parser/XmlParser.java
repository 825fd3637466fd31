package com.ixsadex.android.datas.parser;

import android.util.Xml;

import com.ixsadex.android.datas.bean.Prevision;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns one XML answer of the webservice into its bean. The webservice writes its values as
 * attributes; HTML texts are the text of a child element.
 */
public abstract class XmlParser<T> {

    public abstract T parse(InputStream in) throws XmlPullParserException, IOException;

    /** A pull parser on the stream, before its first event. */
    protected static XmlPullParser open(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        return parser;
    }

    protected static String attr(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    /** An integer attribute; 0 when missing or not a number. */
    protected static int intAttr(XmlPullParser parser, String name) {
        String value = attr(parser, name);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The attributes that every forecast day has: date, sunrise, sunset, saint's day. */
    protected static void readDay(XmlPullParser parser, Prevision day) {
        day.setDateIso(attr(parser, "dateIso"));
        day.setLeverSoleil(attr(parser, "leverSoleil"));
        day.setCoucherSoleil(attr(parser, "coucherSoleil"));
        day.setFete(attr(parser, "fete"));
    }

    /** A flag attribute: "1" or "true". */
    protected static boolean boolAttr(XmlPullParser parser, String name) {
        String value = attr(parser, name);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
