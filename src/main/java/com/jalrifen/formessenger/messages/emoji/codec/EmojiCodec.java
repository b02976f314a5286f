/*
 * Turns a stored emoji code into the text it stands for. The code is one or more hex code points
 * separated by commas, optionally followed by '|' and a name.
 */
package com.jalrifen.formessenger.messages.emoji.codec;

public final class EmojiCodec {

    public static String decodeEmoji(String emoji) {
        String[] unicodeAndName = emoji.split(delimiter, -1);
        String unicode;
        // Only the part before the first '|' is used; e.g. "1f1fa,1f1f8|flag" yields two code
        // points.
        if (unicodeAndName.length > 1) {
            unicode = unicodeAndName[0];
        } else {
            unicode = emoji;
        }
        StringBuilder sb = new StringBuilder();
        String[] hexEmoji = unicode.split(separator);
        for (String aHexEmoji : hexEmoji) {
            // Each part is read as hex, so "1f600" becomes 128512 and is appended as one code
            // point; a part that is not hex throws NumberFormatException.
            int codepoint = Integer.parseInt(aHexEmoji, 16);
            sb.appendCodePoint(codepoint);
        }
        return sb.toString();
    }

    private static final String separator;

    // Regex matching a literal '|'
    private static final String delimiter;
    static {
        String separatorValue;
        // charCount is 1 for any value below the supplementary range, so this branch always runs
        // and the separator is the literal comma.
        if (Character.charCount(44) == 1) {
            separatorValue = ",";
        } else {
            char[] chars = Character.toChars(44);
            separatorValue = new String(chars);
        }

        separator = separatorValue;
        char[] delimiterChars = new char[]{'\\', '|'};
        delimiter = new String(delimiterChars);
    }
}
