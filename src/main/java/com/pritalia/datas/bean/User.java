/*
 * Carries the customer's profile between the orchestrator, the preferences cache and the map:
 * persistent fields have getters and setters for building and editing requests, some only one of
 * the two, and the transient fields hold the map's live position. getFullName derives a display
 * name, and setEtage keeps the last floor left, so oldFloor is only ever written through setEtage.
 * Being Serializable, every non-transient field, including the nested Picture, must be
 * serializable too.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * A loyalty customer, as the orchestrator sends and receives it; also cached as JSON in the
 * preferences. The transient fields are the map's local state (last position, floor, sharing) and
 * are never sent.
 */
public class User implements Serializable {
    /**
     * An int, distinct from the string customerId; neither is derived from the other here.
     */
    private int id;
    private String customerId;
    private int centerID;
    private String email;
    /**
     * Write-only here: with no getter, the password only leaves through serialization of the whole
     * object.
     */
    private String password;
    private String origin;
    private String gigyaId;
    private String firstName;
    private String lastName;
    private String nickname;
    private String gender;
    /**
     * "yyyy-MM-dd'T'00:00:00.000Z".
     */
    private String birthDate;
    private String cityCode;
    private String city;
    private String street;
    private String countryCode;
    private String phone;
    private String createdFrom;
    /**
     * Like countryCode, createdFrom and hasOtherCompany, it has a setter but no getter, so it is
     * set for sending and never read back through this class.
     */
    private boolean hasDigitalCard;
    private boolean optinEmail;
    private boolean optinSMS;
    private boolean vip;
    private String companyName;
    private boolean hasOtherCompany;
    /**
     * Car number plate.
     */
    private String registrationNumber;
    private Picture originalPicture;
    private Picture profilePicture;
    /**
     * EAN-13 of the loyalty card.
     */
    private String barCode;
    /**
     * Data-matrix content, for centres with the partner card.
     */
    private String coniqBarcode;
    /**
     * coniqBarcode and transactionConnect above have getters only, so they come from the answers
     * alone.
     */
    private String snsId;
    private String pushId;
    /**
     * Premium member of the transaction programme.
     */
    private boolean transactionConnect;

    /**
     * transient also keeps these out of Java serialization, so a deserialized User has x, y and z
     * at 0, no floors and active false.
     */
    private transient double x;
    private transient double y;
    private transient double z;
    private transient String etage;
    private transient String oldFloor;
    /**
     * Set only through setActive; no getter reads it here.
     */
    private transient boolean active;

    /**
     * Explicit so callers can build an empty User and fill it through the setters.
     */
    public User() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getCenterID() {
        return centerID;
    }

    public void setCenterID(int centerID) {
        this.centerID = centerID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getGigyaId() {
        return gigyaId;
    }

    public void setGigyaId(String gigyaId) {
        this.gigyaId = gigyaId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * First and last name, skipping a missing one.
     */
    public String getFullName() {
        StringBuilder fullName = new StringBuilder();
        // Null and empty names are both skipped; the space goes in only when both parts are
        // present.
        if (firstName != null && !firstName.isEmpty()) {
            fullName.append(firstName);
        }
        if (lastName != null && !lastName.isEmpty()) {
            if (fullName.length() > 0) {
                fullName.append(' ');
            }
            fullName.append(lastName);
        }
        // E.g. only a last name gives that name with no leading space, and neither gives an empty
        // string.
        return fullName.toString();
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCreatedFrom(String createdFrom) {
        this.createdFrom = createdFrom;
    }

    public void setHasDigitalCard(boolean hasDigitalCard) {
        this.hasDigitalCard = hasDigitalCard;
    }

    public boolean isOptinEmail() {
        return optinEmail;
    }

    public void setOptinEmail(boolean optinEmail) {
        this.optinEmail = optinEmail;
    }

    public boolean isOptinSMS() {
        return optinSMS;
    }

    public void setOptinSMS(boolean optinSMS) {
        this.optinSMS = optinSMS;
    }

    public boolean isVIP() {
        return vip;
    }

    public void setVIP(boolean vip) {
        this.vip = vip;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setHasOtherCompany(boolean hasOtherCompany) {
        this.hasOtherCompany = hasOtherCompany;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public Picture getOriginalPicture() {
        return originalPicture;
    }

    public void setOriginalPicture(Picture originalPicture) {
        this.originalPicture = originalPicture;
    }

    public Picture getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(Picture profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getConiqBarcode() {
        return coniqBarcode;
    }

    public String getSnsId() {
        return snsId;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public boolean isTransactionConnect() {
        return transactionConnect;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public String getEtage() {
        return etage;
    }

    /**
     * Keeps the floor being left, for the contacts panel; the same floor again changes nothing.
     */
    public void setEtage(String etage) {
        // Trace: null then "1" leaves oldFloor null; "1" then "2" sets it to "1"; "2" again
        // changes nothing; "2" then null sets it to "2"; null then "3" keeps "2", since leaving no
        // floor is not recorded.
        if (this.etage != null && !this.etage.equals(etage)) {
            this.oldFloor = this.etage;
        }
        this.etage = etage;
    }

    /**
     * Null until setEtage first moves away from a non-null floor.
     */
    public String getOldFloor() {
        return oldFloor;
    }

    /**
     * A picture of the customer's profile.
     */
    public static class Picture implements Serializable {
        /**
         * The only field; Picture is Serializable because the User fields holding it are not
         * transient, and serializing a User would otherwise throw NotSerializableException.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
