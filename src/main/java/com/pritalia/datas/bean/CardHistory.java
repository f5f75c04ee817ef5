/*
 * Holds one card operation for display; the amount stays the raw cent string and is read only
 * through getAmountFormatted.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * One operation of a gift card's history. The amount is in cents, like CardInfo's balance, and
 * negative for a payment.
 */
public class CardHistory implements Serializable {
    private Date date;
    private String label;
    private String amount;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Cents written as units with a comma, e.g. "-1250" gives "-12,50" and "5" gives "0,05"; null
     * gives an empty string.
     */
    public String getAmountFormatted() {
        if (amount == null) {
            return "";
        }
        String digits = amount.trim();
        String sign = "";
        if (digits.startsWith("-") || digits.startsWith("+")) {
            // A plus sign is dropped; only a minus is kept in front.
            sign = digits.startsWith("-") ? "-" : "";
            digits = digits.substring(1);
        }
        // Left-padded to at least three digits so one unit digit precedes the comma, e.g. "+7"
        // becomes "007" and gives "0,07", and "" gives "0,00".
        while (digits.length() < 3) {
            digits = "0" + digits;
        }
        return sign + digits.substring(0, digits.length() - 2) + "," + digits.substring(digits.length() - 2);
    }
}
