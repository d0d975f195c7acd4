// Stand-in for the XML stream parser library's error (see StreamParser): the document is not
// well-formed XML.
package com.xml.parser;

public class ParseException extends Exception {
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
