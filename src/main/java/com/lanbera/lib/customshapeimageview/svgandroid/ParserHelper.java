/*
 * A cursor over SVG path text that moves forward through numbers and single characters. s and n
 * never change after construction, and pos is public, so callers may read or move it between
 * calls.
 */
package com.lanbera.lib.customshapeimageview.svgandroid;

/**
 * Walks SVG path data: pos is the index of the next character to read.
 */
public class ParserHelper {
    private final CharSequence s;
    private final int n;
    public int pos;

    public ParserHelper(CharSequence s, int pos) {
        this.s = s;
        this.pos = pos;
        n = s.length();
    }

    /**
     * Skips white space and commas.
     */
    public void skipWhitespace() {
        while (pos < n && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
            pos++;
        }
    }

    /**
     * Steps over one character without checking it or the end of the text.
     */
    public void advance() {
        pos++;
    }

    /**
     * Reads a number such as "-1.5", ".5" or "2e3", then skips the separators after it. A second
     * point or a sign ends the number, so "1.5.5" and "1-2" are two numbers each.
     */
    public float nextFloat() {
        skipWhitespace();
        // start is taken after the separators are skipped, so the text parsed never holds a
        // leading comma or space.
        int start = pos;
        if (pos < n && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) pos++;
        boolean point = false;
        while (pos < n && (Character.isDigit(s.charAt(pos)) || (s.charAt(pos) == '.' && !point))) {
            point |= s.charAt(pos) == '.';
            pos++;
        }
        if (pos < n && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
            pos++;
            if (pos < n && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) pos++;
            while (pos < n && Character.isDigit(s.charAt(pos))) pos++;
        }
        // A lone sign, an empty run or an exponent with no digits, such as "-" or "2e", fails here
        // and becomes an SVGParseException naming start and the whole text.
        try {
            float value = Float.parseFloat(s.subSequence(start, pos).toString());
            // Skipping after the number leaves pos on the next command or number.
            skipWhitespace();
            return value;
        } catch (NumberFormatException e) {
            throw new SVGParseException("No number at " + start + " in " + s, e);
        }
    }
}
