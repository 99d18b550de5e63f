/*
 * Immutable holder for one greeting that was fetched through a link or picked from the inbox,
 * together with the sender's cake, confetti, occasion, title animation and message style choices.
 */
package com.beldanix.happybdaycakelite;

/**
 * A received greeting with the sender's settings.
 */
final class GreetingRecord {
    final String id;
    final String sender;
    final String sentDate;
    final String greetingText;
    final int cakeIndex;
    /**
     * An OccasionType number; when the greeting is filed in the inbox, the store receives this
     * value minus one.
     */
    final int occasion;
    /**
     * This field is boxed, so unlike the int settings it can hold null.
     */
    final Boolean isPaid;
    final int confettiIndex;
    final String products;
    final int endingGreetingMode;
    final int messageStyle;

    GreetingRecord(String id, String sender, String sentDate, String greetingText, int cakeIndex, int occasion,
            Boolean isPaid, int confettiIndex, String products, int endingGreetingMode, int messageStyle) {
        this.id = id;
        this.sender = sender;
        this.sentDate = sentDate;
        this.greetingText = greetingText;
        this.cakeIndex = cakeIndex;
        this.occasion = occasion;
        this.isPaid = isPaid;
        this.confettiIndex = confettiIndex;
        this.products = products;
        this.endingGreetingMode = endingGreetingMode;
        this.messageStyle = messageStyle;
    }
}
