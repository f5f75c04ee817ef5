/*
 * Turns a card or ticket number into a full EAN code and then into the string a barcode font draws
 * as bars. The constructor normalises the input once through complete, so getCode and
 * getEncodedCode only read the stored result; encoding picks the EAN-13 or EAN-8 layout from the
 * symbology given. The error code is itself encoded, cut to the symbology's length, so an invalid
 * number still draws a barcode of the right shape.
 */
package com.pritalia.ui.utils;

import com.pritalia.datas.bean.User;

/**
 * EAN-13 / EAN-8 code of a card or ticket: completes or checks the check digit (getCode) and
 * writes the code as the character string the barcode font (asset "fonts/EanP72Tt Normal.Ttf")
 * draws as bars (getEncodedCode).
 *
 * A code that is not numeric, too long, or whose check digit is wrong gives the error code
 * "0000000000000", which the callers report; no code at all gives "".
 */
public class BarCodeEncoder {

    public enum SymbologyType {
        EAN13(13),
        EAN8(8);

        private final int mLength;

        SymbologyType(int length) {
            mLength = length;
        }

        /**
         * @return number of digits, check digit included
         */
        public int getLength() {
            return mLength;
        }
    }

    /**
     * Thirteen zeros for both symbologies; getEncodedCode cuts it to eight digits for EAN-8.
     */
    public static final String ERROR_CODE = "0000000000000";

    /**
     * Sets (A or B) of digits 2 to 7 of an EAN-13, chosen by its first digit, which the bars do
     * not carry otherwise.
     */
    private static final String[] EAN13_PARITY = {
            "AAAAAA", "AABABB", "AABBAB", "AABBBA", "ABAABB",
            "ABBAAB", "ABBBAA", "ABABAB", "ABABBA", "ABBABA"
    };

    // Characters of the barcode font: a digit in set A is 'A'..'J', in set B 'K'..'T', in set C
    // (right half) 'a'..'j'; a plain digit is printed under the start guard; ':' is the EAN-8
    // start guard, '*' the centre guard and '+' the end guard.
    private static final char SET_A = 'A';
    private static final char SET_B = 'K';
    private static final char SET_C = 'a';
    private static final char START_GUARD = ':';
    private static final char CENTER_GUARD = '*';
    private static final char END_GUARD = '+';

    private final SymbologyType mType;
    private final String mCode;

    public BarCodeEncoder(String code, SymbologyType type) {
        mType = type;
        // Stored once; getCode returns it unchanged and getEncodedCode reads it on every call.
        mCode = complete(code, type);
    }

    /**
     * The user's loyalty card barcode, an EAN-13.
     */
    public BarCodeEncoder(User user) {
        this(user.getBarCode(), SymbologyType.EAN13);
    }

    /**
     * @return the full code, check digit included, "" without code, ERROR_CODE if invalid
     */
    public String getCode() {
        return mCode;
    }

    /**
     * @return the string to draw with the barcode font, "" without code
     */
    public String getEncodedCode() {
        if (mCode.isEmpty()) {
            return "";
        }
        // Example: for EAN-8 the error code becomes "00000000"; any other stored code already has
        // exactly the symbology's length.
        String code = mCode.equals(ERROR_CODE) ? ERROR_CODE.substring(0, mType.getLength()) : mCode;
        return mType == SymbologyType.EAN13 ? encodeEan13(code) : encodeEan8(code);
    }

    /**
     * A shorter code is padded with leading zeros, as EAN does for shorter numbers; a code of
     * full length must carry the right check digit.
     */
    private static String complete(String code, SymbologyType type) {
        if (code == null || code.trim().isEmpty()) {
            return "";
        }
        String digits = code.trim();
        // Example: "12A4", or a 14-digit code for EAN-13, gives ERROR_CODE; surrounding spaces are
        // trimmed first.
        if (!digits.matches("\\d+") || digits.length() > type.getLength()) {
            return ERROR_CODE;
        }
        if (digits.length() == type.getLength()) {
            String data = digits.substring(0, digits.length() - 1);
            // For a full-length code the last digit must equal the one computed from the others,
            // e.g. EAN-8 "12345670" is kept and "12345671" is rejected.
            return checkDigit(data) == digits.charAt(digits.length() - 1) - '0' ? digits : ERROR_CODE;
        }
        StringBuilder data = new StringBuilder();
        // Pads to one digit less than the length, leaving room for the check digit; example: EAN-8
        // "42" becomes "0000042", check digit 0, stored as "00000420".
        for (int i = digits.length(); i < type.getLength() - 1; i++) {
            data.append('0');
        }
        data.append(digits);
        return data.toString() + checkDigit(data.toString());
    }

    /**
     * EAN check digit: from the rightmost data digit leftwards, weights 3, 1, 3, 1...; the check
     * digit brings the sum to a multiple of 10.
     */
    static int checkDigit(String data) {
        int sum = 0;
        for (int i = 0; i < data.length(); i++) {
            int digit = data.charAt(data.length() - 1 - i) - '0';
            sum += (i % 2 == 0) ? 3 * digit : digit;
        }
        // Example: data "1234567" gives 7x3 + 6 + 5x3 + 4 + 3x3 + 2 + 1x3 = 60, so the check digit
        // is 0; the outer % 10 turns 10 into 0 when the sum is already a multiple of 10.
        return (10 - sum % 10) % 10;
    }

    private static String encodeEan13(String code) {
        StringBuilder encoded = new StringBuilder();
        int first = code.charAt(0) - '0';
        encoded.append(code.charAt(0));
        // The first digit selects the parity pattern of the next six digits and is written as a
        // plain digit, not as bars.
        String parity = EAN13_PARITY[first];
        for (int i = 1; i <= 6; i++) {
            int digit = code.charAt(i) - '0';
            // Example: digit 3 becomes 'D' in set A and 'N' in set B.
            encoded.append((char) ((parity.charAt(i - 1) == 'A' ? SET_A : SET_B) + digit));
        }
        encoded.append(CENTER_GUARD);
        for (int i = 7; i <= 12; i++) {
            // Right-half digits always use set C, e.g. 3 becomes 'd'; the code must hold 13 digits
            // or charAt fails.
            encoded.append((char) (SET_C + code.charAt(i) - '0'));
        }
        encoded.append(END_GUARD);
        return encoded.toString();
    }

    private static String encodeEan8(String code) {
        StringBuilder encoded = new StringBuilder();
        encoded.append(START_GUARD);
        for (int i = 0; i < 4; i++) {
            // EAN-8 has no parity pattern: its left four digits always use set A.
            encoded.append((char) (SET_A + code.charAt(i) - '0'));
        }
        encoded.append(CENTER_GUARD);
        for (int i = 4; i < 8; i++) {
            encoded.append((char) (SET_C + code.charAt(i) - '0'));
        }
        encoded.append(END_GUARD);
        return encoded.toString();
    }
}
