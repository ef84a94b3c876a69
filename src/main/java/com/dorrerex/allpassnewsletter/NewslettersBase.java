/*
 * Collects a subscriber's newsletter selection and profile for a signup request. Setters store
 * values as given, nulls included, and every getter passes its field through nonNull. The signup
 * source fields and several profile fields have getters but no setters here, so they are protected
 * for subclasses to fill, and they read as "" otherwise.
 */
package com.dorrerex.allpassnewsletter;

/**
 * The newsletter ids and the subscriber profile sent with a signup. A getter gives "" for a field that is unset
 * or set to null.
 */
public class NewslettersBase {
    /**
     * Set through setNewsletters; this class has no getter for it, so only subclasses read it.
     */
    protected String newsletterIds;
    /**
     * Signup source details; nothing in this class writes them.
     */
    protected String signupLocation;
    protected String signupDomain;
    protected String referrerInfo;
    protected String signupUrl;
    protected String signupPage;
    protected String thirdPartySource;
    protected String thirdPartyDomain;
    /**
     * Profile fields sent with the signup; values are not checked, so a birth date or postal code
     * in any format passes through as given.
     */
    protected String firstName;
    protected String lastName;
    protected String address1;
    protected String address2;
    protected String city;
    protected String state;
    protected String postalCode;
    protected String country;
    protected String gender;
    protected String birthDate;
    protected String phoneNumber;
    /**
     * Like the source fields, workPhoneNumber, companyName and the district and DMA fields below
     * have no setter in this class.
     */
    protected String workPhoneNumber;
    protected String companyName;
    protected String areaCode;
    protected String congressionalDistrict;
    protected String dmaId;
    protected String dmaName;
    protected String countryCode;
    protected String timeZone;

    /**
     * The setter is named for newsletters but stores newsletterIds, a single string holding the
     * ids in whatever form the caller lists them.
     */
    public void setNewsletters(String newsletterIds) {
        this.newsletterIds = newsletterIds;
    }

    /**
     * Setters do no trimming or validation; an empty string is stored and returned as it is.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getSignupLocation() {
        return nonNull(signupLocation);
    }

    public String getSignupDomain() {
        return nonNull(signupDomain);
    }

    public String getReferrerInfo() {
        return nonNull(referrerInfo);
    }

    public String getSignupUrl() {
        return nonNull(signupUrl);
    }

    public String getSignupPage() {
        return nonNull(signupPage);
    }

    public String getThirdPartySource() {
        return nonNull(thirdPartySource);
    }

    public String getThirdPartyDomain() {
        return nonNull(thirdPartyDomain);
    }

    public String getFirstName() {
        return nonNull(firstName);
    }

    public String getLastName() {
        return nonNull(lastName);
    }

    public String getAddress1() {
        return nonNull(address1);
    }

    public String getAddress2() {
        return nonNull(address2);
    }

    public String getCity() {
        return nonNull(city);
    }

    public String getState() {
        return nonNull(state);
    }

    public String getPostalCode() {
        return nonNull(postalCode);
    }

    public String getCountry() {
        return nonNull(country);
    }

    public String getGender() {
        return nonNull(gender);
    }

    public String getBirthDate() {
        return nonNull(birthDate);
    }

    public String getPhoneNumber() {
        return nonNull(phoneNumber);
    }

    /**
     * Readable even though no setter exists; for example, a fresh instance returns "" here until a
     * subclass assigns workPhoneNumber.
     */
    public String getWorkPhoneNumber() {
        return nonNull(workPhoneNumber);
    }

    public String getCompanyName() {
        return nonNull(companyName);
    }

    public String getAreaCode() {
        return nonNull(areaCode);
    }

    public String getCongressionalDistrict() {
        return nonNull(congressionalDistrict);
    }

    public String getDmaId() {
        return nonNull(dmaId);
    }

    public String getDmaName() {
        return nonNull(dmaName);
    }

    public String getCountryCode() {
        return nonNull(countryCode);
    }

    public String getTimeZone() {
        return nonNull(timeZone);
    }

    /**
     * Turns null into "" and returns any other string unchanged, so callers can concatenate or
     * send getter values without null checks.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
