/*
 * Keeps the ambassador's session and settings in one private SharedPreferences file, reached
 * through the single INSTANCE of this enum. Every accessor first calls
 * getSharePreferencesInstance, which opens the file through the application object on first use
 * and caches the handle, so all getters and setters share one store. Each setter opens its own
 * editor, writes one key and calls apply. Each getter returns a fixed default when its key is
 * absent. clearSharedPreferences wipes every key, and after it all getters fall back to those
 * defaults.
 */
package com.draleren.ambassador.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivanor.wisepad.sdk.MSWisepadController;

/**
 * Requires application context. We are using enum for singleton here.
 */
public enum SessionManager {
    /**
     * This is the enum's only constant, and callers reach every accessor through
     * SessionManager.INSTANCE. The JVM creates it once per class loader, so every caller shares
     * the cached preferences handle below.
     */
    INSTANCE;

    /**
     * This is null until getSharePreferencesInstance first runs, and that handle is reused
     * afterwards. Read it only through that method, because direct access before the first call
     * sees null.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * A filename for Shared preference.
     */
    private static final String USER_SESSION_PREF = "AmbassadorApp";

    /**
     * Ambassador identity fields.
     */
    private static final String KEY_USER_NAME = "ambassador_name";
    /**
     * Each key constant is the name a value is stored under in the file. The strings, not the Java
     * names, are what persist, so changing a string leaves values saved under the old string
     * unreadable.
     */
    private static final String KEY_DEVICE_UUID = "uuid";
    /**
     * setAmbassadorId writes this key with putInt and getAmbassadorId reads it back. A stored 0
     * and a missing key both read as 0.
     */
    private static final String KEY_AMBASSADOR_ID = "ambassador_id";
    private static final String KEY_CITY_ID = "city_id";

    /**
     * This path is stored exactly as given. KEY_USER_IMAGE_URL, by contrast, holds a URL that
     * setAmbImageUrl builds from its argument.
     */
    private static final String KEY_AMBASSADOR_IMAGE_PATH = "image_path";

    /**
     * Fields for logged in users.
     */
    private static final String KEY_USER_MOBILE = "user_mobile";
    /**
     * The password is kept as a plain String like the other text keys, and its getter returns an
     * empty string when it is unset.
     */
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_USER_LOGGED_IN = "user_logged_in";
    /**
     * Only setAmbImageUrl writes this key, and it always stores the full constructed URL rather
     * than the value passed in.
     */
    private static final String KEY_USER_IMAGE_URL = "ambassador_url";
    private static final String KEY_USER_RATING = "ambassador_rating";
    /**
     * setPaymentType stores this as an int, but getPaymentType returns it as text, with an empty
     * string meaning never set.
     */
    private static final String KEY_USER_PAYMENT_TYPE = "payment_type";
    private static final String KEY_USER_MSWIPE_ID = "mswipe_id";
    private static final String KEY_USER_MSWIPE_PASSWORD = "mswipe_pwd";
    private static final String KEY_USER_ADDRESS = "address";
    private static final String KEY_USER_NEW_ADDRESS = "new_address";
    /**
     * This flag is stored as a String, and getAddressVerified turns it into a boolean by comparing
     * it with "1".
     */
    private static final String KEY_ADDRESS_VERIFIED = "address_verified";
    private static final String KEY_USER_BANK_NAME = "bank_name";
    private static final String KEY_USER_ACCOUNT_NO = "account_no";
    private static final String KEY_USER_IFSC_CODE = "ifsc_code";
    private static final String KEY_LOCATION_UPDATE_TIME = "location_update_time";
    /**
     * Keys are case-sensitive, so this upper-case string is a different entry from any lower-case
     * "language" key.
     */
    private static final String KEY_APP_LANGUAGE = "LANGUAGE";
    private static final String KEY_APP_LANGUAGE_ID = "language_id";
    private static final String KEY_MARK_BUSY_TIME = "mark_busy_time";
    private static final String KEY_MARK_NEXT_DAY_ATTENDANCE = "mark_next_day_attendance";
    private static final String KEY_SHIFT_START_TIME = "amb_start_shift_time";
    private static final String KEY_LAST_LOGIN_DATE = "amb_last_login_date";
    private static final String KEY_SHIFT_END_TIME = "amb_end_shift_time";
    private static final String KEY_SHOW_NEXT_DAY_ATTENDANCE = "show_next_day_attendance";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_IS_ASP = "is_asp";
    private static final String KEY_CURRENCY_SYMBOL = "currency_symbol";
    private static final String KEY_IS_AMBASSADOR = "is_ambassador";
    private static final String KEY_ON_TASK = "on_task";
    /**
     * Both setAmbOnShift and getAmbOnShift use this key, so the boolean they exchange lives under
     * the stored string shown here.
     */
    private static final String KEY_AMB_ON_SHIFT = "amb_ended_shift";
    private static final String KEY_HAS_CUSTOMER_VEHICLE = "has_customer_vehicle";
    private static final String KEY_IS_ALLOWED_LOGOUT = "is_allowed_logout";
    private static final String KEY_LAST_CALL_TIME = "key_last_call_time";
    /**
     * These three merchant keys have different types. The POS code is a String that defaults to
     * "0", the merchant id is an int that defaults to 0, and the session token is a String that
     * defaults to empty.
     */
    private static final String KEY_PINE_LABS_MERCHANT_POS_CODE = "pine_labs_merchant_pos_code";
    private static final String KEY_PINE_LABS_MERCHANT_ID = "pine_labs_merchant_id";
    private static final String KEY_PINE_LABS_SESSION_TOKEN = "pine_labs_session_token";
    private static final String KEY_SOCKET_SERVICE_UPDATE_TIME = "socket_service_update_time";
    private static final String KEY_ACTIVATE_RAPIDO = "activate_rapido";
    private static final String KEY_COUNTRY_ID = "country_id";
    private static final String KEY_QUEUE_ID = "queue_id";
    private static final String KEY_QUEUE_STATE = "queue_state";
    private static final String KEY_AMB_VACCINATION_STATUS = "ambassador_vaccination_status";
    private static final String KEY_OTP_SENT_TIME = "otp_sent_time";
    private static final String KEY_OTP_SENT = "otp_sent";
    private static final String KEY_OTP_RECIPIENT_NAME = "otp_recipient_name";
    private static final String KEY_OTP_RECIPIENT_NUMBER = "otp_recipient_number";
    private static final String KEY_SHOW_VACCINATION_STATUS = "show_vaccination_status";
    private static final String KEY_SHOW_PAYMENT_CYCLE = "show_payment_cycle";
    private static final String DESTINATION_LAT = "destination_lat";
    private static final String DESTINATION_LONG = "destination_long";
    /**
     * The last payment response and its queue are written by separate setters, so one may be
     * present while the other is still empty.
     */
    private static final String KEY_PINE_LAST_PAYMENT_RESPONSE = "key_pinelab_last_payment_response";
    private static final String KEY_PINE_LAST_PAYMENT_QUEUEID = "key_pinelab_last_payment_queue";
    private static final String KEY_INTERNAL_NOTIFICATION = "key_internal_notification";
    private static final String KEY_SHOW_BIRTHDAY_POPUP = "show_birthday_popup";
    private static final String KEY_DATE_OF_BIRTH = "date_of_birth";
    private static final String KEY_NEXT_BIRTHDAY_UPDATE = "next_birthday_update";
    private static final String KEY_GUIDANCE_CODE_ENABLED = "guidance_code_enabled";
    private static final String KEY_ENABLE_FACE_RECOGNITION = "enable_face_recognition";
    /**
     * Stored with putFloat. Reading this key with getInt or getString instead would throw
     * ClassCastException.
     */
    private static final String KEY_FACE_RECOGNITION_THRESHOLD = "face_recognition_threshold";
    private static final String KEY_TRAINING_STATUS = "training_status";

    /**
     * Environment and networksource
     */
    private static final String GATEWAY_ENVIRONMENT_NAME = "gatewayenvironment";
    /**
     * These two keys hold enum ordinals, not names. getGatewayEnvironment and getNetworkSource
     * turn the numbers back into constants.
     */
    private static final String NETWORK_SOURCE_NAME = "networksource";

    private int countryId;

    /**
     * Opens the file on the first call and caches it for later calls. AmbassadorApp.getInstance()
     * must return a live application object by then, or a NullPointerException follows.
     * MODE_PRIVATE limits the file to this app. No lock guards the null check, so two concurrent
     * first calls may both fetch the file; Context.getSharedPreferences returns the same object
     * for the same name, so both get one shared store.
     */
    public SharedPreferences getSharePreferencesInstance() {
        if (mSharedPreferences == null) {
            mSharedPreferences = AmbassadorApp.getInstance().getSharedPreferences(
                    USER_SESSION_PREF, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * Returns 0 when no time has been stored. This getter and setKeyLastCallTime share
     * KEY_LAST_CALL_TIME even though their names differ.
     */
    public long getLastCallTime() {
        return getSharePreferencesInstance().getLong(KEY_LAST_CALL_TIME, 0);
    }

    public void setKeyLastCallTime(long time) {
        // Every setter follows this pattern. apply updates the in-memory map at once and writes to
        // disk in the background, so a getter called right after sees the new value even before it
        // reaches disk.
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putLong(KEY_LAST_CALL_TIME, time);
        mEditor.apply();
    }

    /**
     * Check whether use is logged in
     */
    public boolean isUserLoggedIn() {
        SharedPreferences mPreferences = getSharePreferencesInstance();
        // This is true only when the key exists and holds true. A missing key gives false, and so
        // does a flag written false by setUserLoggedIn(false). A non-boolean value stored under
        // this key would make getBoolean throw ClassCastException.
        return mPreferences.contains(KEY_USER_LOGGED_IN) && mPreferences.getBoolean(KEY_USER_LOGGED_IN, false);
    }

    public void setUserLoggedIn(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // Writes only this flag; all other session keys are left as they were.
        mEditor.putBoolean(KEY_USER_LOGGED_IN, value);
        mEditor.apply();
    }

    public boolean getShowVaccinationStatus() {
        SharedPreferences mPreferences = getSharePreferencesInstance();
        // Follows the same presence-and-value check as isUserLoggedIn, so it gives false until
        // setShowVaccinationStatus(true) has run.
        return mPreferences.contains(KEY_SHOW_VACCINATION_STATUS) && mPreferences.getBoolean(KEY_SHOW_VACCINATION_STATUS, false);
    }

    public void setShowVaccinationStatus(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_SHOW_VACCINATION_STATUS, value);
        mEditor.apply();
    }

    public boolean getShowPaymentCycle() {
        SharedPreferences mPreferences = getSharePreferencesInstance();
        // Gives false while the key is absent, and true only after setShowPaymentCycle(true).
        return mPreferences.contains(KEY_SHOW_PAYMENT_CYCLE) && mPreferences.getBoolean(KEY_SHOW_PAYMENT_CYCLE, false);
    }

    public void setShowPaymentCycle(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_SHOW_PAYMENT_CYCLE, value);
        mEditor.apply();
    }

    public boolean getKeyShowBirthdayPopup() {
        SharedPreferences mPreferences = getSharePreferencesInstance();
        // Gives false until the popup flag has been written true.
        return mPreferences.contains(KEY_SHOW_BIRTHDAY_POPUP) && mPreferences.getBoolean(KEY_SHOW_BIRTHDAY_POPUP, false);
    }

    public void setKeyShowBirthdayPopup(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_SHOW_BIRTHDAY_POPUP, value);
        mEditor.apply();
    }

    public void setKeyDateOfBirth(String keyDateOfBirth) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // The date is stored as an opaque String; nothing here parses or checks its format.
        mEditor.putString(KEY_DATE_OF_BIRTH, keyDateOfBirth);
        mEditor.apply();
    }

    public String getKeyDateOfBirth() {
        // Returns an empty string when no date of birth has been stored.
        return getSharePreferencesInstance().getString(KEY_DATE_OF_BIRTH, "");
    }

    public void setKeyNextBirthdayUpdate(String keyNextBirthdayUpdate) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // Like the date of birth, this is kept as plain text in whatever form the caller supplies.
        mEditor.putString(KEY_NEXT_BIRTHDAY_UPDATE, keyNextBirthdayUpdate);
        mEditor.apply();
    }

    public String getKeyNextBirthdayUpdate() {
        return getSharePreferencesInstance().getString(KEY_NEXT_BIRTHDAY_UPDATE, "");
    }

    public boolean getKeyEnableFaceRecognition() {
        SharedPreferences mPreferences = getSharePreferencesInstance();
        // Face recognition counts as enabled only after an explicit
        // setKeyEnableFaceRecognition(true).
        return mPreferences.contains(KEY_ENABLE_FACE_RECOGNITION) && mPreferences.getBoolean(KEY_ENABLE_FACE_RECOGNITION, false);
    }

    public void setKeyEnableFaceRecognition(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_ENABLE_FACE_RECOGNITION, value);
        mEditor.apply();
    }

    public float getKeyFacerecognitionThreshold() {
        // Returns 0.0f when the threshold was never set, so callers cannot tell an unset threshold
        // from a stored zero.
        return getSharePreferencesInstance().getFloat(KEY_FACE_RECOGNITION_THRESHOLD, 0.0f);
    }

    public void setKeyFacerecognitionThreshold(float value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putFloat(KEY_FACE_RECOGNITION_THRESHOLD, value);
        mEditor.apply();
    }

    public int getTrainingStatus() {
        // Training status is an int code and defaults to 0 when unset.
        return getSharePreferencesInstance().getInt(KEY_TRAINING_STATUS, 0);
    }

    public void setTrainingStatus(int value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putInt(KEY_TRAINING_STATUS, value);
        mEditor.apply();
    }

    public boolean getGuidanceCodeEnabled() {
        SharedPreferences mPreferences = getSharePreferencesInstance();
        // Reads false for a missing key, the same as for a stored false.
        return mPreferences.contains(KEY_GUIDANCE_CODE_ENABLED) && mPreferences.getBoolean(KEY_GUIDANCE_CODE_ENABLED, false);
    }

    public void setGuidanceCodeEnabled(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_GUIDANCE_CODE_ENABLED, value);
        mEditor.apply();
    }

    /**
     * set ambassador id into shared preference
     *
     * @param value ambassador id
     */
    public void setAmbassadorId(int value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putInt(KEY_AMBASSADOR_ID, value);
        mEditor.apply();
    }

    /**
     * get ambassador id from shared preference
     *
     * @return get value
     */
    public int getAmbassadorId() {
        // 0 comes back both before any id is stored and after clearSharedPreferences.
        return getSharePreferencesInstance().getInt(KEY_AMBASSADOR_ID, 0);
    }

    /**
     *
     * @param value city id
     */
    public void setKeyCityId(int value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putInt(KEY_CITY_ID, value);
        mEditor.apply();
    }
    public int getKeyCityId() {
        // The city id defaults to 0 when unset, like the ambassador id.
        return getSharePreferencesInstance().getInt(KEY_CITY_ID, 0);
    }

    /**
     *
     * @param value key user mobile
     */
    public void setUserMobile(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // Passing null to putString removes the key, so a later getUserMobile returns an empty
        // string.
        mEditor.putString(KEY_USER_MOBILE, value);
        mEditor.apply();
    }

    public String getUserMobile() {
        // Returns an empty string for a missing mobile number.
        return getSharePreferencesInstance().getString(KEY_USER_MOBILE, "");
    }

    public void setUserPassword(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_USER_PASSWORD, value);
        mEditor.apply();
    }

    public String getUserPassword() {
        // Returns the stored password text, or an empty string when none was saved.
        return getSharePreferencesInstance().getString(KEY_USER_PASSWORD, "");
    }

    public String getAmbImageUrl() {
        // Returns the URL that setAmbImageUrl built, not the value originally passed to it. The
        // result is an empty string when unset.
        return getSharePreferencesInstance().getString(KEY_USER_IMAGE_URL, "");
    }

    public void setAmbImageUrl(String value) {
        // Builds the URL by placing value between a fixed prefix and a .png suffix, so an argument
        // of 42 produces a stored URL ending in -42.png. String concatenation turns a null
        // argument into the text "null", and nothing checks that value is non-empty.
        String image_path = "https://m-beta.valet-service.example/notify/ambassadors/ambassadors-" + value + ".png";
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_USER_IMAGE_URL, image_path);
        mEditor.apply();
    }

    /**
     * set ambassador name in string into shared preference
     *
     * @param value ambassador name
     */
    public void setAmbassadorName(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_USER_NAME, value);
        mEditor.apply();
    }

    /**
     * get ambassador name in string from shared preference
     *
     * @return get value
     */
    public String getAmbassadorName() {
        return getSharePreferencesInstance().getString(KEY_USER_NAME, "");
    }

    public void setAmbRating(float value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putFloat(KEY_USER_RATING, value);
        mEditor.apply();
    }

    public float getAmbRating() {
        return getSharePreferencesInstance().getFloat(KEY_USER_RATING, 0.0f);
    }

    public void setGatewayEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT value){
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // Stores the constant's ordinal, so the saved number depends on the library enum's
        // declaration order. If that order changes, an old number decodes to a different constant.
        mEditor.putInt(GATEWAY_ENVIRONMENT_NAME, value.ordinal());
        mEditor.apply();
    }

    public MSWisepadController.GATEWAY_ENVIRONMENT getGatewayEnvironment() {
        // With nothing stored, pos is PRODUCTION.ordinal(), so an unconfigured install and a
        // cleared store both decode to PRODUCTION.
        int pos = getSharePreferencesInstance().getInt(GATEWAY_ENVIRONMENT_NAME, MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION.ordinal());
        // values()[pos] throws ArrayIndexOutOfBoundsException if the stored number is not a valid
        // position in the enum.
        return MSWisepadController.GATEWAY_ENVIRONMENT.values()[pos];
    }

    public void setNetworkSource(MSWisepadController.NETWORK_SOURCE value){
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putInt(NETWORK_SOURCE_NAME, value.ordinal());
        mEditor.apply();
    }

    public MSWisepadController.NETWORK_SOURCE getNetworkSource() {
        // Defaults to WIFI's ordinal when unset, so the lookup below then returns WIFI.
        int pos = getSharePreferencesInstance().getInt(NETWORK_SOURCE_NAME,MSWisepadController. NETWORK_SOURCE.WIFI.ordinal());
        // This indexes values() with the stored position, with the same bounds rule as
        // getGatewayEnvironment.
        return MSWisepadController.NETWORK_SOURCE.values()[pos];
    }

    public void setPaymentType(int value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // Stored as an int, and read back as text by getPaymentType.
        mEditor.putInt(KEY_USER_PAYMENT_TYPE, value);
        mEditor.apply();
    }

    public String getPaymentType() {
        SharedPreferences mPreferences = getSharePreferencesInstance();
        // Returns an empty string when the key was never set, otherwise the int as text. For
        // example, setPaymentType(3) later yields "3". A stored 0 gives "0" rather than an empty
        // string, so the two cases stay distinct.
        return mPreferences.contains(KEY_USER_PAYMENT_TYPE) ? String.valueOf(mPreferences.getInt(KEY_USER_PAYMENT_TYPE, 0)) : "";
    }

    public String getMSwipeId() {
        // Returns an empty string when no id has been stored.
        return getSharePreferencesInstance().getString(KEY_USER_MSWIPE_ID, "");
    }

    public void setMSwipeId(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_USER_MSWIPE_ID, value);
        mEditor.apply();
    }

    public String getMswipePassword() {
        // The matching password getter also defaults to an empty string.
        return getSharePreferencesInstance().getString(KEY_USER_MSWIPE_PASSWORD, "");
    }

    public void setMswipePassword(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_USER_MSWIPE_PASSWORD, value);
        mEditor.apply();
    }

    public void setAddress(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // The current address and the new address are separate keys, so setting one leaves the
        // other unchanged.
        mEditor.putString(KEY_USER_ADDRESS, value);
        mEditor.apply();
    }

    public String getAddress() {
        return getSharePreferencesInstance().getString(KEY_USER_ADDRESS, "");
    }

    public void setNewAddress(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_USER_NEW_ADDRESS, value);
        mEditor.apply();
    }

    public String getNewAddress() {
        // Returns an empty string until setNewAddress has stored a value.
        return getSharePreferencesInstance().getString(KEY_USER_NEW_ADDRESS, "");
    }

    public void setAddressVerified(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // Takes a String, not a boolean, and only the exact text "1" will later read as verified.
        mEditor.putString(KEY_ADDRESS_VERIFIED, value);
        mEditor.apply();
    }

    /**
     * The address counts as verified when the stored flag is "1".
     */
    public boolean getAddressVerified() {
        SharedPreferences mPreferences = getSharePreferencesInstance();
        mPreferences.getString(KEY_ADDRESS_VERIFIED, "0");
        // The comparison is exact, so "1" gives true while "true", " 1" or any other text gives
        // false. An unset key falls back to "0" and gives false.
        return mPreferences.getString(KEY_ADDRESS_VERIFIED, "0").equals("1");
    }

    public String getBankName() {
        // The bank name, account number and IFSC code are independent String keys, each returning
        // an empty string when unset.
        return getSharePreferencesInstance().getString(KEY_USER_BANK_NAME, "");
    }

    public void setBankName(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_USER_BANK_NAME, value);
        mEditor.apply();
    }

    public String getAccountNo() {
        return getSharePreferencesInstance().getString(KEY_USER_ACCOUNT_NO, "");
    }

    public void setAccountNo(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_USER_ACCOUNT_NO, value);
        mEditor.apply();
    }

    public String getIfscCode() {
        return getSharePreferencesInstance().getString(KEY_USER_IFSC_CODE, "");
    }

    public void setIfscCode(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_USER_IFSC_CODE, value);
        mEditor.apply();
    }

    /**
     * set ambassador image path in string into shared preference
     */
    public void setAmbImagePath(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_AMBASSADOR_IMAGE_PATH, value);
        mEditor.apply();
    }

    /**
     * get ambassador image path in string from shared preference
     */
    public String getAmbImagePath() {
        return getSharePreferencesInstance().getString(KEY_AMBASSADOR_IMAGE_PATH, "");
    }

    public void setLocationUpdateTime(long value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // The location update time is stored as a long, and getLocationUpdateTime returns 0 when
        // nothing was written.
        mEditor.putLong(KEY_LOCATION_UPDATE_TIME, value);
        mEditor.apply();
    }

    public long getLocationUpdateTime() {
        return getSharePreferencesInstance().getLong(KEY_LOCATION_UPDATE_TIME, 0);
    }

    public void setUuid(String uuid) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // The device id is kept as given, and getUuid returns an empty string when unset.
        mEditor.putString(KEY_DEVICE_UUID, uuid);
        mEditor.apply();
    }

    public String getUuid() {
        return getSharePreferencesInstance().getString(KEY_DEVICE_UUID, "");
    }

    public void clearSharedPreferences() {
        // Removes every key in the file, not only login data, so the language, uuid, gateway
        // environment and all other settings go too. Afterwards isUserLoggedIn is false,
        // getIsAmbassador is true and getGatewayEnvironment returns PRODUCTION.
        getSharePreferencesInstance().edit().clear().apply();
    }

    public String getLanguage() {
        // The language text and the language id are stored separately, and nothing here keeps them
        // in step.
        return getSharePreferencesInstance().getString(KEY_APP_LANGUAGE, "");
    }

    public void setLanguage(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_APP_LANGUAGE, value);
        mEditor.apply();
    }

    public void setLanguageId(int value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putInt(KEY_APP_LANGUAGE_ID, value);
        mEditor.apply();
    }

    public int getLanguageId() {
        // The language id defaults to 0 when it was never set.
        return getSharePreferencesInstance().getInt(KEY_APP_LANGUAGE_ID, 0);
    }


    public void setMarkBusyTime(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // The busy time is stored as a String, unlike the long location and last-call times.
        mEditor.putString(KEY_MARK_BUSY_TIME, value);
        mEditor.apply();
    }

    public String getMarkBusyTime() {
        return getSharePreferencesInstance().getString(KEY_MARK_BUSY_TIME, "");
    }


    public void setKeyMarkNextDayAttendance(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // The next-day attendance mark is free text, and its getter returns an empty string when
        // unset.
        mEditor.putString(KEY_MARK_NEXT_DAY_ATTENDANCE, value);
        mEditor.apply();
    }

    public String getKeyMarkNextDayAttendance() {
        return getSharePreferencesInstance().getString(KEY_MARK_NEXT_DAY_ATTENDANCE, "");
    }


    public void setKeyShowNextDayAttendance(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_SHOW_NEXT_DAY_ATTENDANCE, value);
        mEditor.apply();
    }

    public boolean getKeyShowNextDayAttendance() {
        // This reads the flag directly with getBoolean, which gives the same false-when-missing
        // result as the contains-based getters above.
        return getSharePreferencesInstance().getBoolean(KEY_SHOW_NEXT_DAY_ATTENDANCE, false);
    }

    public void setAmbOnShift(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_AMB_ON_SHIFT, value);
        mEditor.apply();
    }

    public boolean getAmbOnShift() {
        // Returns false until setAmbOnShift(true) has been called.
        return getSharePreferencesInstance().getBoolean(KEY_AMB_ON_SHIFT, false);
    }

    public void setShiftStartTime(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // The shift start time, last login date and shift end time are all opaque Strings that
        // default to empty.
        mEditor.putString(KEY_SHIFT_START_TIME, value);
        mEditor.apply();
    }

    public String getShiftStartTime() {
        return getSharePreferencesInstance().getString(KEY_SHIFT_START_TIME, "");
    }

    public void setLastLoginDate(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_LAST_LOGIN_DATE, value);
        mEditor.apply();
    }

    public String getLastLoginDate() {
        return getSharePreferencesInstance().getString(KEY_LAST_LOGIN_DATE, "");
    }

    public void setShiftEndTime(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_SHIFT_END_TIME, value);
        mEditor.apply();
    }

    public String getShiftEndTime() {
        return getSharePreferencesInstance().getString(KEY_SHIFT_END_TIME, "");
    }

    public void setCountryCode(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_COUNTRY_CODE, value);
        mEditor.apply();
    }

    public String getCountryCode() {
        // Returns an empty string when no country code has been stored.
        return getSharePreferencesInstance().getString(KEY_COUNTRY_CODE, "");
    }

    /**
     * This is used to differentiate between ASP and Non-ASP countries.
     */
    public boolean getIsAsp() {
        // Defaults to false when the flag was never written.
        return getSharePreferencesInstance().getBoolean(KEY_IS_ASP, false);
    }

    public void setIsAsp(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_IS_ASP, value);
        mEditor.apply();
    }

    public void setCurrentSymbol(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // Writes KEY_CURRENCY_SYMBOL, the same key getCurrencySymbol reads, so the two methods
        // pair despite their differing names.
        mEditor.putString(KEY_CURRENCY_SYMBOL, value);
        mEditor.apply();
    }

    public String getCurrencySymbol() {
        return getSharePreferencesInstance().getString(KEY_CURRENCY_SYMBOL, "");
    }

    public boolean getIsAmbassador() {
        // Unlike the other boolean getters, this defaults to true, so it gives true before
        // setIsAmbassador runs and again after clearSharedPreferences.
        return getSharePreferencesInstance().getBoolean(KEY_IS_AMBASSADOR, true);
    }

    public void setIsAmbassador(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_IS_AMBASSADOR, value);
        mEditor.apply();
    }

    public boolean isOnTask() {
        // The on-task flag reads false when unset.
        return getSharePreferencesInstance().getBoolean(KEY_ON_TASK, false);
    }

    public void setOnTask(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_ON_TASK, value);
        mEditor.apply();
    }

    public void setHasCustomerVehicle(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_HAS_CUSTOMER_VEHICLE, value);
        mEditor.apply();
    }

    public boolean hasCustomerVehicle() {
        // Returns false until the customer-vehicle flag is written true.
        return getSharePreferencesInstance().getBoolean(KEY_HAS_CUSTOMER_VEHICLE, false);
    }

    public int getIsAllowedLogout() {
        // Stored as an int, not a boolean, and returns 0 when unset.
        return getSharePreferencesInstance().getInt(KEY_IS_ALLOWED_LOGOUT, 0);
    }

    public void setIsAllowedLogout(int value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putInt(KEY_IS_ALLOWED_LOGOUT, value);
        mEditor.apply();
    }

    public String getPineMerchantPosCode() {
        // Defaults to the text "0", not an empty string, so callers never receive an empty POS
        // code.
        return getSharePreferencesInstance().getString(KEY_PINE_LABS_MERCHANT_POS_CODE, "0");
    }

    public void setPineMerchantPosCode(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_PINE_LABS_MERCHANT_POS_CODE, value);
        mEditor.apply();
    }

    public int getPineMerchantId() {
        // The merchant id is an int that defaults to 0.
        return getSharePreferencesInstance().getInt(KEY_PINE_LABS_MERCHANT_ID, 0);
    }

    public void setPineMerchantId(int value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putInt(KEY_PINE_LABS_MERCHANT_ID, value);
        mEditor.apply();
    }

    public String getPineSecurityToken() {
        // Returns an empty string until a token has been stored.
        return getSharePreferencesInstance().getString(KEY_PINE_LABS_SESSION_TOKEN, "");
    }

    public void setPineSecurityToken(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_PINE_LABS_SESSION_TOKEN, value);
        mEditor.apply();
    }

    public void setSocketServiceRunning(long value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // Stores a long value under KEY_SOCKET_SERVICE_UPDATE_TIME, and getSocketServiceRunning
        // returns 0 when it was never set.
        mEditor.putLong(KEY_SOCKET_SERVICE_UPDATE_TIME, value);
        mEditor.apply();
    }

    public long getSocketServiceRunning() {
        return getSharePreferencesInstance().getLong(KEY_SOCKET_SERVICE_UPDATE_TIME, 0);
    }

    public void setActivateRapido(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_ACTIVATE_RAPIDO, value);
        mEditor.apply();
    }

    public boolean getActivateRapido() {
        // The activation flag reads false by default.
        return getSharePreferencesInstance().getBoolean(KEY_ACTIVATE_RAPIDO, false);
    }

    public int getCountryId() {
        // Reads the country id from preferences, with 0 when it is unset.
        return getSharePreferencesInstance().getInt(KEY_COUNTRY_ID, 0);
    }

    public void setCountryId(int countryId) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        // The parameter is written straight to KEY_COUNTRY_ID.
        mEditor.putInt(KEY_COUNTRY_ID, countryId);
        mEditor.apply();
    }

    public int getQueueId() {
        // The queue id and queue state are separate int keys, each 0 when unset, and each written
        // by its own setter.
        return getSharePreferencesInstance().getInt(KEY_QUEUE_ID, 0);
    }

    public void setQueueId(int value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putInt(KEY_QUEUE_ID, value);
        mEditor.apply();
    }

    public int getQueueState() {
        return getSharePreferencesInstance().getInt(KEY_QUEUE_STATE, 0);
    }

    public void setQueueState(int value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putInt(KEY_QUEUE_STATE, value);
        mEditor.apply();
    }

    public void setAmbassadorVaccinationStatus(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_AMB_VACCINATION_STATUS, value);
        mEditor.apply();
    }

    public String getAmbassadorVaccinationStatus() {
        // The vaccination status is stored as text and defaults to an empty string.
        return getSharePreferencesInstance().getString(KEY_AMB_VACCINATION_STATUS, "");
    }

    public void setOtpSentTime(long value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putLong(KEY_OTP_SENT_TIME, value);
        mEditor.apply();
    }

    public long getOtpSentTime() {
        // Returns 0 when no OTP send time has been recorded.
        return getSharePreferencesInstance().getLong(KEY_OTP_SENT_TIME, 0);
    }

    public void setOtpSent(boolean value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putBoolean(KEY_OTP_SENT, value);
        mEditor.apply();
    }

    public boolean getOtpSent() {
        // This flag is written independently of the send time, so the two can disagree unless the
        // caller sets both.
        return getSharePreferencesInstance().getBoolean(KEY_OTP_SENT, false);
    }

    public void setKeyOtpRecipientName(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_OTP_RECIPIENT_NAME, value);
        mEditor.apply();
    }

    public String getOtpRecipientName() {
        // The OTP recipient name and number are separate Strings, each empty when unset.
        return getSharePreferencesInstance().getString(KEY_OTP_RECIPIENT_NAME, "");
    }
    public void setKeyOtpRecipientNumber(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_OTP_RECIPIENT_NUMBER, value);
        mEditor.apply();
    }

    public String getOtpRecipientNumber() {
        return getSharePreferencesInstance().getString(KEY_OTP_RECIPIENT_NUMBER, "");
    }



    public void setDestinationLat(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(DESTINATION_LAT, value);
        mEditor.apply();
    }

    public String getDestinationLat() {
        // Defaults to "0.0" rather than an empty string, so a caller using Double.parseDouble gets
        // 0.0 when nothing is stored instead of a NumberFormatException.
        return getSharePreferencesInstance().getString(DESTINATION_LAT, "0.0");
    }

    public void setDestinationLong(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(DESTINATION_LONG, value);
        mEditor.apply();
    }

    public String getDestinationLong() {
        // The longitude uses the same "0.0" default as the latitude.
        return getSharePreferencesInstance().getString(DESTINATION_LONG, "0.0");
    }



    public void setKeyPinelabLastPaymentRes(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_PINE_LAST_PAYMENT_RESPONSE, value);
        mEditor.apply();
    }

    public String getKeyPinelabLastPaymentRes() {
        // Returns the last stored payment response text, or an empty string when there is none.
        return getSharePreferencesInstance().getString(KEY_PINE_LAST_PAYMENT_RESPONSE, "");
    }
    public void setKeyPinelabLastPaymentQueue(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_PINE_LAST_PAYMENT_QUEUEID, value);
        mEditor.apply();
    }

    public String getKeyPinelabLastPaymentQueue() {
        // The queue value is kept as a String, unlike the int KEY_QUEUE_ID, and defaults to an
        // empty string.
        return getSharePreferencesInstance().getString(KEY_PINE_LAST_PAYMENT_QUEUEID, "");
    }

    public void setKeyInternalNotification(String value) {
        SharedPreferences.Editor mEditor = getSharePreferencesInstance().edit();
        mEditor.putString(KEY_INTERNAL_NOTIFICATION, value);
        mEditor.apply();
    }

    public String getKeyInternalNotification() {
        // Returns the stored notification text, or an empty string when none is saved.
        return getSharePreferencesInstance().getString(KEY_INTERNAL_NOTIFICATION, "");
    }
}
