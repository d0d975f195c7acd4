// Stand-in for the XML stream parser library the app was built with (com.xml.parser, whose rule
// classes its build also names com.b.a.a), which is not served on Maven Central. Written from the
// app's calls, on the platform's XmlPullParser: each element's path ("/rss/channel/item/title") is
// matched against the rules' paths, which act at the element's start and end.
package com.xml.parser;

import com.xml.parser.element.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class StreamParser<T> {
    /** The factory of the pull parsers that every StreamParser reads with. */
    public static final XmlPullParserFactory DEFAULT = newFactory();

    private final ElementHandler[] handlers;
    private volatile boolean aborted;

    public StreamParser(ElementHandler[] handlers) {
        this.handlers = handlers;
    }

    /**
     * Reads the document, handing target to the rules of each element met: at its start (with its
     * attributes) and at its end (with its text, that of its children included, trimmed).
     */
    public void parse(InputStream in, T target) throws ParseException, IOException {
        try {
            XmlPullParser parser = DEFAULT.newPullParser();
            parser.setInput(in, null);
            String path = "";
            ArrayDeque<StringBuilder> texts = new ArrayDeque<>();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !aborted; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    path = path + "/" + parser.getName();
                    texts.push(new StringBuilder());
                    for (ElementHandler handler : handlers) {
                        if (handler.getPath().equals(path)) {
                            handler.start(parser, target);
                        }
                    }
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String text = texts.pop().toString();
                    if (!texts.isEmpty()) {
                        texts.peek().append(text);
                    }
                    for (ElementHandler handler : handlers) {
                        if (handler.getPath().equals(path)) {
                            handler.end(text.trim(), target);
                        }
                    }
                    path = path.substring(0, path.lastIndexOf('/'));
                }
            }
            if (aborted) {
                throw new IOException("parse aborted");
            }
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage(), e);
        }
    }

    /** Stops a parse in progress after the current element: parse then throws an IOException. */
    public void abort() {
        aborted = true;
    }

    private static XmlPullParserFactory newFactory() {
        try {
            return XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e);
        }
    }
}
