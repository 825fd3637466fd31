/*
 * Reads the photos feed into a Photos holder, whose list gets one Photo per photo element in
 * order. A photo's URLs come from its attributes. Its HTML comment comes from the text of a
 * following comment element, which is attached to the photo read most recently.
 */
package com.ixsadex.android.datas.parser;

import com.ixsadex.android.datas.bean.Photo;
import com.ixsadex.android.datas.bean.Photos;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photos feed: {@code <photos><photo urlThumb urlPhoto><comment>html</comment></photo>...</photos>}.
 */
public class PhotosParser extends XmlParser<Photos> {

    @Override
    public Photos parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser p = open(in);
        Photos photos = new Photos();
        // The last photo seen; a comment before any photo finds it null and is skipped.
        Photo photo = null;
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("photo".equals(p.getName())) {
                photo = new Photo();
                photo.setUrlThumb(attr(p, "urlThumb"));
                photo.setUrlPhoto(attr(p, "urlPhoto"));
                photos.getPhotos().add(photo);
            } else if ("comment".equals(p.getName()) && photo != null) {
                // nextText returns the element's text and leaves the parser on the comment's end
                // tag, so the loop's next() carries on after it.
                photo.setComment(p.nextText());
            }
        }
        return photos;
    }
}
