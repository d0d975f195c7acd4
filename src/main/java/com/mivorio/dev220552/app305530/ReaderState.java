package com.mivorio.dev220552.app305530;

import org.jsoup.nodes.Entities;

/**
 * The states of EntityDecodingReader. NORMAL passes chars through; IN_AMP reads an entity after
 * '&amp;' (its raw text held in ampBuffer, its name in buffer); FLUSHING hands out ampBuffer: the
 * character a complete HTML entity names, or the raw text of anything else; FLUSHING_WITHIN_AMP does
 * the same up to a last '&amp;' that starts the next entity.
 */
enum ReaderState {
    NORMAL, IN_AMP, FLUSHING, FLUSHING_WITHIN_AMP;

    /** A longer name is no entity (ampBuffer then holds '&amp;', the name and one more char). */
    private static final int MAX_NAME = 30;

    ReaderState next(char c, CharQueue buffer, CharQueue ampBuffer) {
        // Outside an entity only '&' starts buffering. Any other char returns to NORMAL, also from
        // the two flushing states.
        if (this != IN_AMP) {
            if (c != '&') {
                return NORMAL;
            }
            ampBuffer.append(c);
            return IN_AMP;
        }
        ampBuffer.append(c);
        // The char that ends a name has already gone into ampBuffer, so it is flushed with the
        // entity.
        if ((Character.isLetterOrDigit(c) || c == '#') && buffer.count < MAX_NAME) {
            buffer.append(c);
            return IN_AMP;
        }
        // buffer is emptied on every exit from IN_AMP, so the next entity starts with an empty
        // name.
        while (buffer.count > 0) {
            buffer.take();
        }
        // A second '&' ends this entity and stays as ampBuffer's last char, to start the next one.
        if (c == '&') {
            return FLUSHING_WITHIN_AMP;
        }
        // Only ';' can complete a named entity. Any other terminator leaves the raw text.
        if (c == ';') {
            flushEntity(ampBuffer);
        }
        return FLUSHING;
    }

    boolean isInEntity() {
        return this == IN_AMP;
    }

    boolean isBuffering() {
        return this == IN_AMP;
    }

    /**
     * Turns the entity held in ampBuffer into the text to hand out: a complete HTML named entity
     * ("&amp;hellip;") becomes its character, unless XML writes that character as an entity itself
     * (&lt; &gt; &amp; " '). Those, character references, unknown names and an unfinished entity stay as
     * they are, for the XML parser.
     */
    static void flushEntity(CharQueue ampBuffer) {
        String raw = ampBuffer.toString();
        // "&;" (length 2) and anything without a closing ';' are left unchanged.
        if (raw.length() < 3 || !raw.endsWith(";")) {
            return;
        }
        String decoded = Entities.getByName(raw.substring(1, raw.length() - 1));
        // An unknown name gives "". For example, "&hellip;" becomes one char, while "&lt;" stays
        // as it is.
        if (decoded.isEmpty() || decoded.length() == 1 && "<>&\"'".indexOf(decoded.charAt(0)) >= 0) {
            return;
        }
        while (ampBuffer.count > 0) {
            ampBuffer.take();
        }
        for (int i = 0; i < decoded.length(); i++) {
            ampBuffer.append(decoded.charAt(i));
        }
    }
}
