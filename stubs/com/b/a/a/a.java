// Stand-in for the XML stream parser library (see com.xml.parser.StreamParser), under the name the
// app's build gave it: the base of the app's rules, which override a(index, value, target).
package com.b.a.a;

import com.xml.parser.element.ElementHandler;

import org.xmlpull.v1.XmlPullParser;

public abstract class a implements ElementHandler {
    private final c kind;
    private final String path;
    private final String[] attributes;

    public a(c kind, String path, String... attributes) {
        this.kind = kind;
        this.path = path;
        this.attributes = attributes;
    }

    /** Receives what the rule takes from an element, as its kind says. */
    public abstract void a(int index, String value, Object target);

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void start(XmlPullParser parser, Object target) {
        if (kind == c.ATTRIBUTES) {
            for (int i = 0; i < attributes.length; i++) {
                a(i, parser.getAttributeValue(null, attributes[i]), target);
            }
        } else if (kind == c.ELEMENT) {
            a(0, null, target);
        }
    }

    @Override
    public void end(String text, Object target) {
        if (kind == c.TEXT) {
            a(0, text, target);
        } else if (kind == c.ELEMENT) {
            a(1, null, target);
        }
    }
}
