package com.melsanix.util;

/**
 * Utility functions for processing strings
 */
public class StringUtility {

    /**
     * Count the occurances of a substring within a string
     *
     * @param string The string to search in
     * @param search The string to search for
     * @param ignoreCase True to ignore case when searching, False to force a case-sensitive search
     * @return The number of occurances of the search string
     */
    public static int countOccurances(String string, String search, boolean ignoreCase) {
        int count = 0;
        int i;
        int stopAt;
        int searchLength;

        // A search longer than the string makes stopAt zero or negative, so the loop never runs
        // and the count is 0. An empty search makes stopAt length+1 and matches at every index.
        stopAt = string.length() - search.length() + 1;
        searchLength = search.length();
        if (stopAt > 0) {
            for (i = 0; i < stopAt; i++) {
                if (string.regionMatches(ignoreCase, i, search, 0, searchLength)) {
                    // Matches do not overlap: skip to the last character of the match, and the
                    // loop's i++ moves past it. Counting "aa" in "aaaa" gives 2, not 3. With an
                    // empty search this adds nothing and the loop moves on by one.
                    i += Math.max(searchLength - 1, 0);
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Find/Replace a string within a string case-sensitive
     *
     * @param string The string to search in
     * @param search The string to search for
     * @param replace The string to replace with
     * @return The updated string
     */
    public static String findAndReplace(String string, String search,
        String replace) {
        StringBuffer s = new StringBuffer(string);

        // stopAt is measured on the original buffer and is moved by lengthDifference after each
        // replacement so it keeps tracking the buffer as it grows or shrinks.
        int stopAt = s.length() - search.length() + 1;
        int lengthDifference = replace.length() - search.length();
        int searchLength = search.length();

        if (stopAt > 0) {
            for (int i = 0; i < stopAt; i++) {
                // toString() copies the whole buffer on each index, so a long input costs time
                // that grows with the square of its length.
                if (s.toString().regionMatches(i, search, 0, searchLength)) {
                    s.replace(i, i + searchLength, replace);
                    // Moves i to the last character of the inserted text, and the loop's i++ then
                    // steps past it, so text just inserted is not searched again. Replacing "a"
                    // with "ab" in "aa" gives "abab".
                    i += Math.max(replace.length() - 1, lengthDifference);
                    stopAt += lengthDifference;
                }
            }
        }

        return s.toString();
    }

    /**
     * Find/Replace a string within a string
     *
     * @param string The string to search in
     * @param search The string to search for
     * @param replace The string to replace with
     * @param ignoreCase True to ignore case when searching, False to force a case-sensitive search
     * @return The updated string
     */
    public static String findAndReplace(String string, String search,
        String replace, boolean ignoreCase) {
        StringBuffer s = new StringBuffer(string);

        int stopAt = s.length() - search.length() + 1;
        int lengthDifference = replace.length() - search.length();
        int searchLength = search.length();

        if (stopAt > 0) {
            for (int i = 0; i < stopAt; i++) {
                // Same scan as the case-sensitive overload, but with regionMatches told to ignore
                // case as ignoreCase asks.
                if (s.toString().regionMatches(ignoreCase, i, search, 0,
                        searchLength)) {
                    s.replace(i, i + searchLength, replace);
                    // Moves i to the end of the replacement text so it is not matched again;
                    // stopAt shifts by the length difference to follow the buffer's new length.
                    i += Math.max(replace.length() - 1, lengthDifference);
                    stopAt += lengthDifference;
                }
            }
        }

        return s.toString();
    }

    /**
     * This method finds all or first occurrence of toSearchStr string within
     * mainStr and replace all or first occurrence with the replaceByStr
     *
     * @param mainStr main String object
     * @param toSearchStr string to search
     * @param replaceByStr string with which the match found should be replaced
     * @param isCaseSensitive true means this is case sensitive
     * @param breakAfterFirstReplace false means replace all matches
     * @return resultant string with replacement applied
     */
    public static String findAndReplace(String mainStr, String toSearchStr,
        String replaceByStr, boolean isCaseSensitive,
        boolean breakAfterFirstReplace) {
        StringBuffer buff = new StringBuffer(mainStr);
        int toSearchStrLen = toSearchStr.length();
        int replaceByStrLen = replaceByStr.length();

        // The loop stops on an empty search, which would otherwise match forever at index 0. It
        // also stops once the buffer is shorter than the search text.
        for (int index = 0; (index < buff.length()) && (buff.length() > 0) &&
                (toSearchStrLen > 0) && (buff.length() >= toSearchStrLen);) {
            // The flag is inverted because regionMatches takes "ignore case", while this method
            // takes "case sensitive".
            if (buff.toString().regionMatches(!isCaseSensitive, index,
                        toSearchStr, 0, toSearchStrLen)) {
                buff = buff.replace(index, index + toSearchStrLen,
                        replaceByStr);
                // Resumes after the inserted text, so a replacement that contains the search text
                // cannot cause an endless loop.
                index += replaceByStrLen;

                if (breakAfterFirstReplace) {
                    break;
                }
            } else {
                index++;
            }
        }

        return buff.toString();
    }

    /**
     * Pad or truncate a string to fit within length
     */
    public static String fixLength(String string, int length) {
        String s;

        // A negative length makes substring throw, because string.length() is always greater than
        // it.
        if (string.length() > length) {
            s = string.substring(0, length);
        } else if (string.length() < length) {
            s = new StringBuffer(string).append(spaces(length -
                        string.length())).toString();
        } else {
            s = string;
        }

        return s;
    }

    /**
     * Return string with illegal characters converted to spaces
     */
    public static String illegalCharactersToSpaces(String string) {
        StringBuffer s = new StringBuffer();
        int thisCharacter;

        for (int i = 0; i < string.length(); i++) {
            thisCharacter = string.charAt(i);

            // '{' and '}' (0x7B, 0x7D) and the char 0x96 are kept unchanged. Every other char
            // outside ' '..'z' becomes a space, so '|', '~' and all non-ASCII chars become spaces.
            switch (thisCharacter) {
            case (int) '\u007b':
            case (int) '\u007d':
            case (int) '\u0096':
                break;

            default:

                if ((thisCharacter < (int) ' ') ||
                        (thisCharacter > (int) 'z')) {
                    thisCharacter = (int) ' ';
                }

                break;
            }

            s.append((char) thisCharacter);
        }

        return s.toString();
    }

    /**
     * Find the position of a substring within a string (default start position
     * = 1)
     */
    public static int inString(String string, String search) {
        // Positions are 1-based: 0 means not found, and 1 means a match at the first char.
        return inString(string, search, 1);
    }

    /**
     * Find the position of a substring within a string starting at a given
     * position
     */
    public static int inString(String string, String search, int startPosition) {
        int pos = 0;

        if (search.length() <= string.length()) {
            int stopPosition = string.length() - search.length() + 1;

            // startPosition is 1-based. A value below 1 makes substring throw, and a value past
            // stopPosition returns 0.
            for (int i = startPosition - 1; i < stopPosition; i++) {
                String sTemp = string.substring(i, i + search.length());

                // This is an exact, case-sensitive comparison. An empty search matches at
                // startPosition.
                if (sTemp.compareTo(search) == 0) {
                    pos = i + 1;

                    break;
                }

                pos = 0;
            }
        } else {
            pos = 0;
        }

        return pos;
    }

    /**
     * Return true if email address is in a valid format
     */
    public static boolean isValidEmailAddress(String email) {
        String test = new String(email.trim());
        boolean valid = true;

        if (test.length() < 1) { /* invalid - must be at least 1 character */
            valid = false;
        } else if (StringUtility.inString(test, "@") < 2) { /* invalid - must contain the @ symbol at least 1 character in */
            valid = false;
        } else if (StringUtility.inString(test, ".", 4) < 4) { /* invalid - must contain the . symbol at least 3 character in */
            valid = false;
        } else if (test.endsWith(".")) { /* invalid - cannot end with period */
            valid = false;
        }

        return valid;
    }

    /**
     * Return string with non-alphanumeric characters removed
     */
    public static String removeNonAlphaNumeric(String string) {
        StringBuffer s = new StringBuffer();
        int thisCharacter;

        for (int i = 0; i < string.length(); i++) {
            thisCharacter = string.charAt(i);

            switch (thisCharacter) {
            case (int) ' ':
                break;

            default:

                // The '_'..'z' range also keeps '`' and the lowercase letters. The explicit 95
                // test repeats the '_' already covered. Spaces are handled by the switch above and
                // dropped.
                if (((thisCharacter < (int) '0') ||
                            (thisCharacter > (int) '9')) &&
                        ((thisCharacter < (int) 'A') ||
                            (thisCharacter > (int) 'Z')) &&
                        ((thisCharacter < (int) '_') ||
                            (thisCharacter > (int) 'z')) &&
                        (thisCharacter != 95)) { // Allow underscore

                    // Remove illegal characters
                    thisCharacter = 0;
                }

                break;
            }

            // 0 marks a character to drop, so a literal NUL in the input is dropped as well.
            if (thisCharacter > 0) {
                s.append((char) thisCharacter);
            }
        }

        return s.toString();
    }

    /**
     * Return string with non-numeric characters removed
     */
    public static String removeNonNumeric(String string, boolean allowPeriod) {
        StringBuffer s = new StringBuffer();
        int thisCharacter;

        for (int i = 0; i < string.length(); i++) {
            thisCharacter = string.charAt(i);

            switch (thisCharacter) {
            // Every '.' is kept when allowPeriod is true, so "1.2.3" stays as it is.
            case (int) '.':

                if (!allowPeriod) {
                    thisCharacter = 0;
                }

                break;

            default:

                if ((thisCharacter < (int) '0') ||
                        (thisCharacter > (int) '9')) {
                    thisCharacter = 0;
                }

                break;
            }

            if (thisCharacter > 0) {
                s.append((char) thisCharacter);
            }
        }

        return s.toString();
    }

    /**
     * Return a number of characters from the right of the string
     */
    public static String right(String string, int count) {
        String s;

        // A negative count makes substring throw.
        if (count > string.length()) {
            s = string;
        } else {
            s = string.substring(string.length() - count, string.length());
        }

        return s;
    }

    /**
     * Generate the specified number of spaces in a string
     */
    public static String spaces(int count) {
        StringBuffer s = new StringBuffer();

        // A count of zero or less gives an empty string.
        for (int i = 0; i < count; i++) {
            s.append(" ");
        }

        return s.toString();
    }
}
