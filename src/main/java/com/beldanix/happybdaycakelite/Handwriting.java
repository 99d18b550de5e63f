package com.beldanix.happybdaycakelite;

/**
 * Writes the personal greeting on the card inside the envelope: only letters, digits, spaces and
 * plain punctuation can be handwritten, in lines of at most LINE_LENGTH characters.
 */
final class Handwriting {
    static final int LINE_LENGTH = 24;
    private static final String PUNCTUATION = " .,!?'-:;()&\n";

    final boolean canWrite(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            if (!plain && PUNCTUATION.indexOf(c) < 0) {
                return false;
            }
        }
        return true;
    }

    /** Breaks the text into lines at spaces; a word longer than a line stands alone. */
    final String layout(String text) {
        StringBuilder card = new StringBuilder();
        int lineLength = 0;
        for (String word : text.trim().split("\\s+")) {
            if (lineLength > 0 && lineLength + 1 + word.length() > LINE_LENGTH) {
                card.append('\n');
                lineLength = 0;
            } else if (lineLength > 0) {
                card.append(' ');
                lineLength++;
            }
            card.append(word);
            lineLength += word.length();
        }
        return card.toString();
    }
}
