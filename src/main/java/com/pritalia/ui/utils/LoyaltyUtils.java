/*
 * Validates registration and profile form fields, each method mapping one input to one of the int
 * status codes declared below instead of throwing. In most methods the empty check runs first,
 * then format, then range, so the first rule that fails decides the code. The zip code and phone
 * patterns are read from the Centre configuration.
 */
package com.pritalia.ui.utils;

import com.pritalia.datas.Centre;

public class LoyaltyUtils 
{
	/**
	 * Status codes shared by every validator here; IS_TOO_YOUNG is returned only by
	 * isBirthdateValid.
	 */
	public final static int IS_VALID = 0;
	public final static int IS_INVALID = 1;
	public static final int IS_EMPTY = 2;
	public final static int IS_TOO_SHORT = 3;
	public final static int IS_TOO_LONG = 4;
	public final static int IS_TOO_YOUNG = 16;
	
	/**
	 * Both bounds are inclusive: lengths 6 and 20 pass, 5 gives IS_TOO_SHORT and 21 gives
	 * IS_TOO_LONG.
	 */
	private static final int PASSWORD_MIN_LENGTH = 6;
	private static final int PASSWORD_MAX_LENGTH = 20;
	
	public static int isGenderValid(String gender)
	{
		// The comparison ignores case, so "M" and "f" pass while "male" returns IS_INVALID.
		if(StringUtils.isEmpty(gender)) return IS_EMPTY;
		else if(!gender.toLowerCase().equals("m") && !gender.toLowerCase().equals("f")) return IS_INVALID;
		
		return IS_VALID;
	}
	
	public static int isLastNameValid(String lastName)
	{
		if(StringUtils.isEmpty(lastName)) return IS_EMPTY;
		else return IS_VALID;
	}
	
	public static int isFirstNameValid(String firstName)
	{
		if(StringUtils.isEmpty(firstName)) return IS_EMPTY;
		else return IS_VALID;
	}
	
	public static int isBirthdateValid(String birthdate)
	{
		// The pattern wants one or two digits, a slash, one or two digits, a slash and four
		// digits: "3/7/1990" passes and "03-07-1990" gives IS_INVALID. The age check with 16 runs
		// only after the format matches.
		if(StringUtils.isEmpty(birthdate)) return IS_EMPTY;
		else if(!StringUtils.matchesRegex(birthdate, "^\\d{1,2}\\/\\d{1,2}\\/\\d{4}$")) return IS_INVALID;
		else if(!DateUtils.isDateXYearsAgo(birthdate, 16)) return IS_TOO_YOUNG;
		
		return IS_VALID;
	}
	
	public static int isEmailValid(String email)
	{
		if(StringUtils.isEmpty(email)) return IS_EMPTY;
		else if(!StringUtils.isEmailValid(email)) return IS_INVALID;
		
		return IS_VALID;
	}


	/**
	 * Applies exactly the same length rules as isPasswordValid.
	 */
	public static int isOldPasswordValid(String password)
	{
		if(StringUtils.isEmpty(password)) return IS_EMPTY;
		else if(password.length() < PASSWORD_MIN_LENGTH) return IS_TOO_SHORT;
		else if(password.length() > PASSWORD_MAX_LENGTH) return IS_TOO_LONG;

		return IS_VALID;
	}


	public static int isPasswordValid(String password)
	{
		if(StringUtils.isEmpty(password)) return IS_EMPTY;
		else if(password.length() < PASSWORD_MIN_LENGTH) return IS_TOO_SHORT;
		else if(password.length() > PASSWORD_MAX_LENGTH) return IS_TOO_LONG;
		
		return IS_VALID;	
	}

	public static int isCarPlateValid(String carPlate)
	{
		if(StringUtils.isEmpty(carPlate)) return IS_EMPTY;
		else return IS_VALID;
	}

	public static int isCompanyValid(String company)
	{
		if(StringUtils.isEmpty(company)) return IS_EMPTY;
		else return IS_VALID;
	}
	
	public static int isZipCodeValid(String zipCode) 
	{
		// The postcode pattern is fetched from the Centre configuration on each call rather than
		// stored here.
		if(StringUtils.isEmpty(zipCode)) return IS_EMPTY;
		else if(!StringUtils.matchesRegex(zipCode, Centre.getInstance().getConfig().getPostcodeRegex())) return IS_INVALID;
		
		return IS_VALID;
	}
	
	/**
	 * An empty phone number is accepted
	 */
	public static int isPhoneValid(String phone)
	{
		// Empty input returns IS_VALID without the pattern being checked; only a non-empty number
		// must match the configured phone pattern.
		if(!StringUtils.isEmpty(phone) && !StringUtils.matchesRegex(phone, Centre.getInstance().getConfig().getPhoneNumberRegex())) return IS_INVALID;
		return IS_VALID;
	}
	
	public static int isCGUChecked(boolean isChecked)
	{
		// A ticked box maps to IS_VALID and anything else to IS_INVALID; there is no empty case.
		if(isChecked) return IS_VALID;
		return IS_INVALID;
	}
}
