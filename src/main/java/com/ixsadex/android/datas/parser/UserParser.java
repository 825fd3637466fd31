/*
 * Reads the sign-in answer into a User: the valid flag from the user element and, when present,
 * the premium end date converted to milliseconds since the epoch. Without a premium value the date
 * stays 0. An unreadable date stops the parse with an XmlPullParserException that carries the raw
 * value.
 */
package com.ixsadex.android.datas.parser;

import com.ixsadex.android.datas.bean.User;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The sign-in answer: {@code <user valid="1" premium="2025-01-31T00:00:00"/>}; premium is absent
 * for an account that never paid.
 */
public class UserParser extends XmlParser<User> {

    @Override
    public User parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser p = open(in);
        User user = new User();
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            if (event == XmlPullParser.START_TAG && "user".equals(p.getName())) {
                // "1" or "true" in any casing counts as valid; a missing or other value gives
                // false.
                user.setValid(boolAttr(p, "valid"));
                String premium = attr(p, "premium");
                // A null or empty premium leaves dateAsLong at 0.
                if (premium != null && !premium.isEmpty()) {
                    try {
                        // The pattern has no time zone, so the time is read in the device's
                        // default zone and the millisecond value shifts with it.
                        user.setDateAsLong(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(premium).getTime());
                    } catch (ParseException e) {
                        // Rethrown as the parser's own exception type, so a bad date fails the
                        // same way as malformed XML.
                        throw new XmlPullParserException("premium: " + premium);
                    }
                }
            }
        }
        return user;
    }
}
