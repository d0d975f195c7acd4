// Stand-in for the XML stream parser library's rule type (see com.xml.parser.StreamParser).
package com.xml.parser.element;

import org.xmlpull.v1.XmlPullParser;

/** A rule: the path of the elements it applies to, and what it does at their start and end. */
public interface ElementHandler {
    String getPath();

    /** At the element's start tag; the parser stands on it, with its attributes. */
    void start(XmlPullParser parser, Object target);

    /** At the element's end tag, with its text. */
    void end(String text, Object target);
}
