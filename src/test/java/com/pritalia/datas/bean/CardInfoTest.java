/*
 * Checks CardInfo's display forms of a gift card's number, balance in cents, and expiry.
 */
package com.pritalia.datas.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class CardInfoTest {

    @Test
    public void giftCardShowsMaskedNumberBalanceInCentsAndValidity() {
        CardInfo card = new CardInfo();
        card.setCardNumber("1234567890123456");
        // For the 16 digits, the first six and the last three are shown and the rest become X, in
        // groups of four.
        assertEquals("1234 56XX XXXX X456", card.getCardNumberEscaped());

        card.setRealTimeBalance("1234");
        assertEquals("12,34", card.getRealTimeBalanceFormatted());
        card.setRealTimeBalance("5");
        // The balance is in cents, so "5" is padded to "0,05", with a comma as the decimal mark.
        assertEquals("0,05", card.getRealTimeBalanceFormatted());

        // "mmyy" from the web service; the history goes back to 18 months before the month after expiry
        card.setCardExpiryDate("0425");
        assertEquals("04/2025", card.getCardExpiryDate());
        Calendar validity = card.getCardValidity();
        // Expiry 04/2025 makes the month after May 2025. Going back 18 months gives November 2023,
        // on day 1.
        assertEquals(2023, validity.get(Calendar.YEAR));
        assertEquals(Calendar.NOVEMBER, validity.get(Calendar.MONTH));
        assertEquals(1, validity.get(Calendar.DAY_OF_MONTH));
    }
}
