/*
 * Holds one card's number, balance, expiry and status flags, and turns the raw service strings
 * into display values. The setters normalize their input: a four-character expiry becomes
 * "mm/20aa", and the string flags are parsed as booleans, with null giving false. The getters
 * derive a masked number, a comma-decimal balance from cents, and a Calendar set 18 months before
 * the expiry. Equality and hashing use only the card number.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressWarnings("unused")
public class CardInfo implements Serializable {

  private String cardNumber;
  private String realTimeBalance;
  private String cardExpiryDate;
  private boolean activated = false;
  private boolean blocked = false;

  public String getCardNumber() {
    return cardNumber;
  }

  /**
   * Returns null for a null number or one shorter than 16 characters. For "1234567890123456" it
   * gives "1234 56" + "XX XXXX X" + "456", which is "1234 56XX XXXX X456". Everything from index
   * 13 onward is kept, so longer numbers show more trailing digits.
   */
  public String getCardNumberEscaped() {
    String ret = null;
    if (null != cardNumber && cardNumber.length() >= 16) {
      String tmpCard = cardNumber.substring(0, 4);
      tmpCard += " ";
      tmpCard += cardNumber.substring(4, 6);
      tmpCard += "XX XXXX X";
      tmpCard += cardNumber.substring(13);
      ret = tmpCard;
    }
    return ret;
  }

  public void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public String getRealTimeBalance() {
    return realTimeBalance;
  }

  public void setRealTimeBalance(String realTimeBalance) {
    this.realTimeBalance = realTimeBalance;
  }

  public String getCardExpiryDate() {
    return cardExpiryDate;
  }

  public void setCardExpiryDate(String cardExpiryDate) {
    // on analyse la chaine ici pour donner un format SIMPLE directement
    // format envoyé sur 4 caractères
    // mmaa
    // format en sortie
    // mm/20aa
    if (null != cardExpiryDate) {
      // For example, "0925" becomes "09/2025". Other lengths are stored unchanged, and a null
      // argument leaves the previous value in place.
      if (cardExpiryDate.length() == 4) {
        this.cardExpiryDate = cardExpiryDate.substring(0, 2) + "/20" + cardExpiryDate.substring(2);
      }
      else{
        this.cardExpiryDate = cardExpiryDate;
      }
    }
  }

  public boolean isActivated() {
    return activated;
  }

  public void setActivated(boolean activated) {
    this.activated = activated;
  }

  public void setActivated(String activated) {
    if (null!= activated) {
      // Boolean.parseBoolean ignores case and returns false for anything other than "true".
      this.activated = Boolean.parseBoolean(activated);
    } else {
      this.activated = false;
    }
  }

  public boolean isBlocked() {
    return blocked;
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }

  public void setBlocked(String blocked) {
    if (null != blocked) {
      this.blocked = Boolean.parseBoolean(blocked);
    } else {
      this.blocked = false;
    }
  }

  /**
   * The balance is in cents. Example: "1234" gives "12,34" and "5" gives "0,05"; null gives an
   * empty string.
   */
  public String getRealTimeBalanceFormatted() {
    String ret = "";
    if (null != realTimeBalance) {
      if (realTimeBalance.length() > 2) {
        ret = realTimeBalance.substring(0, realTimeBalance.length() - 2);
      } else {
        ret = "0";
      }
      // The leading zero is added only for one-digit input. For example, "12" gives "0" + "," +
      // "12", which is "0,12".
      ret += "," + (realTimeBalance.length() < 2 ? "0" : "") + realTimeBalance.substring(Math.max(0, realTimeBalance.length() - 2), realTimeBalance.length());
    }
    return ret;
  }

  public Calendar getCardValidity() {
    GregorianCalendar calendarValidity = new GregorianCalendar();

    try {
      // initialise la date de validité de la carte à partir du mois / année renvoyé par le WS.
      if ((null != cardExpiryDate) && (cardExpiryDate.length() > 2)) {
        // Expects the "mm/20aa" form produced by setCardExpiryDate: the month is the first two
        // characters and the year is everything after the slash. "09/2025" gives month 9 and year
        // 2025. Calendar months are zero-based, so set(2025, 9, 1) means 1 October 2025, and going
        // back 18 months gives 1 April 2024.
        int mois = Integer.parseInt(cardExpiryDate.substring(0, 2));
        int annee = Integer.parseInt(cardExpiryDate.substring(3));
        calendarValidity.set(annee, mois, 1);
        // recule de 18 mois
        calendarValidity.add(Calendar.MONTH, -18);
      }
    } catch (Exception e) {
      // A non-numeric expiry, or one of two characters or fewer, returns the calendar untouched at
      // the current date and time.
      e.printStackTrace();
    }
    return calendarValidity;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CardInfo cardInfo = (CardInfo) o;

    // Two cards are equal when both numbers are null or the two strings are equal. This matches
    // hashCode, which also uses only the number.
    return !(cardNumber != null ? !cardNumber.equals(cardInfo.cardNumber) : cardInfo.cardNumber != null);

  }

  @Override
  public int hashCode() {
    return cardNumber != null ? cardNumber.hashCode() : 0;
  }
}
