/*
 * Splits a comma-separated list into items and keeps commas that sit inside parentheses. For
 * example, "a, max(b,c), d" yields "a", "max(b,c)" and "d". hasMoreTokens skips spaces and commas
 * and stores the next start in newPos, and nextToken reuses that start.
 */
package com.norrovan.csp.rest.servlet;

import com.norrovan.csp.common.base.util.ValidateAccess;

@ValidateAccess
public class SelectTokenizer {

    private String str;

    private int currPos;

    private int newPos;

    private int maxPos;

    /**
     * str must not be null, because its length is read at once.
     */
    public SelectTokenizer(String str) {
        currPos = 0;
        newPos = -1;
        this.str = str;
        maxPos = str.length();
    }

    /**
     * Returns the first index at or after start whose character is not in skipped, or maxPos if
     * every remaining character is.
     */
    private int skipping(int start, String skipped) {
        int pos = start;
        for (; pos < maxPos; pos++) {
            char c = str.charAt(pos);
            if (skipped.indexOf(c) >= 0) {
                continue;
            }
            break;
        }
        return pos;
    }

    /**
     * Returns the index of the first comma outside an open parenthesis, or maxPos; a ")" only
     * clears the flag when a "(" came before it.
     */
    private int scanToken(int start) {
        int pos = start;
        boolean hasLeftBracket = false;
        for (; pos < maxPos; pos++) {
            char c = str.charAt(pos);
            if (!hasLeftBracket && c == ',') {
                return pos;
            } else if (c == '(') {
                hasLeftBracket = true;
            } else if (c == ')' && hasLeftBracket) {
                hasLeftBracket = false;
            }
        }
        return pos;
    }

    /**
     * Spaces and commas are both skipped, so ", ,a" still yields "a".
     */
    public boolean hasMoreTokens() {
        newPos = skipping(currPos, ", ");
        return newPos < maxPos;
    }

    public String nextToken() {
        // Reuses the start found by a hasMoreTokens call since the last token, and skips
        // separators itself otherwise.
        currPos = (newPos >= 0) ? newPos : skipping(currPos, ", ");
        newPos = -1;
        int start = currPos;
        currPos = scanToken(currPos);
        // Spaces before a comma stay in the token: "a ,b" gives "a ". At the end of the input this
        // returns "".
        return str.substring(start, currPos);
    }
}
