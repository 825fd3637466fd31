package com.ixsadex.android.datas.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixsadex.android.datas.parser.XmlParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A Volley GET whose XML answer is turned into a bean by a parser. The first answer goes to
 * {@link CustomListener#onResponse}; when Volley delivers a second one for the same request (the
 * network answer after a soft-expired cached one), it goes to {@link CustomListener#onResponseUpdate}.
 */
public class XMLGenericRequest<T> extends Request<T> {

    public interface CustomListener<T> {
        void onResponse(T response);

        void onResponseUpdate(T response);
    }

    private final XmlParser<? extends T> parser;
    private final CustomListener<? super T> listener;
    private boolean delivered;

    public XMLGenericRequest(String url, XmlParser<? extends T> parser, CustomListener<? super T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T result = parser.parse(new ByteArrayInputStream(response.data));
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (XmlPullParserException | IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (delivered) {
            listener.onResponseUpdate(response);
        } else {
            delivered = true;
            listener.onResponse(response);
        }
    }
}
