/*
 * Checks the LoyaltyUtils field validators behind the loyalty sign-up and profile forms, each of
 * which returns one of the class's status constants. Most run as plain JUnit with no Android
 * context. The zip code and phone checks read their regexes from Centre's Config singleton, so
 * that test installs its own Config and restores the previous one in finally; without that, later
 * tests in the same JVM would see the test's regexes.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.pritalia.datas.Centre;
import com.pritalia.datas.Config;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LoyaltyUtilsTest {

    @Test
    public void passwordLengthAndGenderRules() {
        // A lone space reports empty rather than too short.
        assertEquals(LoyaltyUtils.IS_EMPTY, LoyaltyUtils.isPasswordValid(" "));
        // Length bounds are 6 to 20 characters inclusive: 5 is too short, 6 and 20 are valid, 21
        // is too long.
        assertEquals(LoyaltyUtils.IS_TOO_SHORT, LoyaltyUtils.isPasswordValid("12345"));
        assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isPasswordValid("123456"));
        assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isPasswordValid("12345678901234567890"));
        assertEquals(LoyaltyUtils.IS_TOO_LONG, LoyaltyUtils.isPasswordValid("123456789012345678901"));
        // The profile's old-password field has the same bounds
        assertEquals(LoyaltyUtils.IS_TOO_SHORT, LoyaltyUtils.isOldPasswordValid("12345"));

        // M and F are accepted in either case, anything else is invalid, and null counts as empty.
        assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isGenderValid("M"));
        assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isGenderValid("f"));
        assertEquals(LoyaltyUtils.IS_INVALID, LoyaltyUtils.isGenderValid("x"));
        assertEquals(LoyaltyUtils.IS_EMPTY, LoyaltyUtils.isGenderValid(null));
    }

    @Test
    public void emailNamesOptionalFieldsAndAgreements() {
        assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isEmailValid("nina.roux@example.com"));
        // With no domain after the @, the address is invalid rather than empty.
        assertEquals(LoyaltyUtils.IS_INVALID, LoyaltyUtils.isEmailValid("nina.roux@"));
        assertEquals(LoyaltyUtils.IS_EMPTY, LoyaltyUtils.isEmailValid(""));

        assertEquals(LoyaltyUtils.IS_EMPTY, LoyaltyUtils.isLastNameValid(""));
        assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isFirstNameValid("Nina"));
        // A null car plate reports empty, the same as a blank one.
        assertEquals(LoyaltyUtils.IS_EMPTY, LoyaltyUtils.isCarPlateValid(null));
        assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isCompanyValid("Banque Rivoire"));

        assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isCGUChecked(true));
        assertEquals(LoyaltyUtils.IS_INVALID, LoyaltyUtils.isCGUChecked(false));
    }

    @Test
    public void birthdateNeedsDayMonthYearAndSixteenYears() {
        // The date is written as the form shows it, dd/MM/yyyy in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar sixteenthBirthday = Calendar.getInstance();
        sixteenthBirthday.add(Calendar.YEAR, -16);
        // Exactly 16 years ago today passes. One day later the person turns 16 tomorrow and is too
        // young.
        assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isBirthdateValid(format.format(sixteenthBirthday.getTime())));
        sixteenthBirthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(LoyaltyUtils.IS_TOO_YOUNG, LoyaltyUtils.isBirthdateValid(format.format(sixteenthBirthday.getTime())));

        // A year-first date is reported as invalid rather than parsed.
        assertEquals(LoyaltyUtils.IS_INVALID, LoyaltyUtils.isBirthdateValid("1990-05-03"));
        assertEquals(LoyaltyUtils.IS_EMPTY, LoyaltyUtils.isBirthdateValid(""));
    }

    @Test
    public void zipCodeAndPhoneFollowTheCentreRegex() {
        Config previous = Centre.getInstance().getConfig();
        // In Java source "\\\\d" becomes "\\d" in the JSON and \d in the regex, giving exactly 5
        // digits for a zip code and a 0 followed by 9 digits for a phone number.
        Centre.getInstance().setConfig(new Gson().fromJson(
                "{\"postcodeRegex\":\"^\\\\d{5}$\",\"phoneNumberRegex\":\"^0\\\\d{9}$\"}", Config.class));
        try {
            assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isZipCodeValid("75001"));
            assertEquals(LoyaltyUtils.IS_INVALID, LoyaltyUtils.isZipCodeValid("7500"));
            assertEquals(LoyaltyUtils.IS_EMPTY, LoyaltyUtils.isZipCodeValid(""));

            assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isPhoneValid("0612345678"));
            // Nine digits with no leading 0 fail the phone regex.
            assertEquals(LoyaltyUtils.IS_INVALID, LoyaltyUtils.isPhoneValid("612345678"));
            // The phone number is optional
            assertEquals(LoyaltyUtils.IS_VALID, LoyaltyUtils.isPhoneValid(""));
        } finally {
            Centre.getInstance().setConfig(previous);
        }
    }
}
