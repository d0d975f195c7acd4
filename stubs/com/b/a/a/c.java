// Stand-in for the XML stream parser library (see com.xml.parser.StreamParser), under the name the
// app's build gave it: what a rule takes from its elements.
package com.b.a.a;

public enum c {
    /** The element's text, as value 0 at its end. */
    TEXT,
    /** Each of the rule's attributes in turn, by index, at the element's start (null where absent). */
    ATTRIBUTES,
    /** The element's start (index 0) and end (index 1), with no value. */
    ELEMENT
}
