/*
 * Maps a JSON object whose data key carries ambassador profile details, several ActiveTask
 * objects, a logout flag, a file name and a notification id, with Gson annotations naming each
 * JSON key. The Data payload and its nested Address and AmbassadorDetails types also implement
 * Parcelable, so the objects Gson fills can be flattened into an Android Parcel and rebuilt
 * through their CREATOR fields. Each Parcelable pairs a writeToParcel method with a protected
 * Parcel constructor, and the two must touch fields in exactly the same order and with the same
 * primitive types, because a Parcel is read back by position with no field names. Data writes its
 * nested objects first and lets each one serialize itself before Data writes its own scalar
 * fields.
 */
package com.draleren.ambassador.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The outer type does not implement Parcelable itself, so only the Data payload it holds can be
 * written to a Parcel.
 */
public class Ambassador extends BaseModel {

    /**
     * Filled from the JSON key data; it stays null when that key is absent or null in the parsed
     * text, so callers should null-check getData before reading nested values.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so an instance can only be created with an enclosing
     * Ambassador; it has no Gson annotations and is not Parcelable.
     */
    public class Location {

        /**
         * Boxed Double rather than double, so an unset coordinate is null instead of 0.0, and
         * callers must guard before unboxing.
         */
        private Double latitude;
        private Double longitude;

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

    }

    /**
     * Static nested class, so Gson and the CREATOR can build it without an Ambassador instance. In
     * the parcel, the four nested objects come first, followed by the logout flag, the file name
     * and the notification id.
     */
    public static class Data implements Parcelable {

        @SerializedName("amb_details")
        @Expose
        private AmbassadorDetails ambassadorDetails;
        @SerializedName("task_data")
        @Expose
        private ActiveTask task;
        /**
         * Holds a single ActiveTask even though it is filled from its own JSON key, separate from
         * task and preAssignTask; all three share a type.
         */
        @SerializedName("pre_assign_queue_data_list")
        @Expose
        private ActiveTask pre_assign_queue_data_list;
        @SerializedName("pre_assign_queue_data")
        @Expose
        private ActiveTask preAssignTask;
        /**
         * Primitive boolean, so a missing logout_user key leaves it false; it is parcelled as a
         * single byte.
         */
        @SerializedName("logout_user")
        @Expose
        private boolean logoutUser;
        @SerializedName("file_name")
        @Expose
        private String fileName;
        /**
         * Primitive int, so a missing notification_id key reads as 0, which cannot be told apart
         * from an explicit 0.
         */
        @SerializedName("notification_id")
        @Expose
        private int notificationId;

        /**
         * Reached only through CREATOR. Gson finds no no-argument constructor, so it allocates
         * Data without running this code. The reads here mirror writeToParcel field for field.
         */
        protected Data(Parcel in) {
            // If any read throws, the stack trace is printed and construction still completes, so
            // every field after the failing read keeps its Java default (null, false or 0) and the
            // caller sees no exception.
            try {
                // readParcelable needs a class loader that can resolve the class name written by
                // writeParcelable; the nested type's own loader serves that purpose. A null object
                // written on the other side comes back as null here.
                ambassadorDetails = in.readParcelable(AmbassadorDetails.class.getClassLoader());
                // The three ActiveTask slots are read in the order they were written; swapping two
                // of these lines would quietly place one task into another field, since all three
                // share a type.
                task = in.readParcelable(ActiveTask.class.getClassLoader());
                pre_assign_queue_data_list = in.readParcelable(ActiveTask.class.getClassLoader());
                preAssignTask = in.readParcelable(ActiveTask.class.getClassLoader());

                // Mirror of the byte written for logoutUser: 1 becomes true and 0 becomes false,
                // and any other non-zero byte would also read as true.
                logoutUser = in.readByte() != 0;
                fileName = in.readString();
                notificationId = in.readInt();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Static field that must be named CREATOR; the Android Parcelable mechanism finds it by
         * reflection to rebuild Data objects and to allocate typed arrays.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                // Delegates to the protected constructor, which consumes exactly what
                // writeToParcel produced.
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                // Returns an array of the requested length filled with nulls; the caller fills the
                // slots.
                return new Data[size];
            }
        };

        public AmbassadorDetails getAmbassadorDetails() {
            return ambassadorDetails;
        }

        public void setAmbassadorDetails(AmbassadorDetails ambassadorDetails) {
            this.ambassadorDetails = ambassadorDetails;
        }

        public ActiveTask getTask() {
            return task;
        }

        public void setTask(ActiveTask task) {
            this.task = task;
        }

        public ActiveTask getPre_assign_queue_data_list() {
            return pre_assign_queue_data_list;
        }

        public void setPre_assign_queue_data_list(ActiveTask pre_assign_queue_data_list) {
            this.pre_assign_queue_data_list = pre_assign_queue_data_list;
        }

        public ActiveTask getPreAssignTask() {
            return preAssignTask;
        }

        /**
         * The only setter for preAssignTask, the field that getPreAssignTask returns.
         */
        public void setgetPreAssignTask(ActiveTask preAssignTask) {
            this.preAssignTask = preAssignTask;
        }

        public boolean isLogoutUser() {
            return logoutUser;
        }

        public void setLogoutUser(boolean logoutUser) {
            this.logoutUser = logoutUser;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getNotificationId() {
            return notificationId;
        }

        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }
        /**
         * Produces the layout the Parcel constructor expects: ambassadorDetails, task,
         * pre_assign_queue_data_list and preAssignTask, then one byte, one string and one int. A
         * field added to Data must be appended at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable stores the object's class name followed by that object's own
            // writeToParcel output, and passes flags through so nested types see the same write
            // context.
            dest.writeParcelable(ambassadorDetails, flags);
            dest.writeParcelable(task, flags);
            dest.writeParcelable(pre_assign_queue_data_list, flags);
            dest.writeParcelable(preAssignTask, flags);
            // Stored as a byte, true as 1 and false as 0. For example, logoutUser true is written
            // as 1, and the constructor turns it back into true through != 0.
            dest.writeByte((byte) (logoutUser ? 1 : 0));
            dest.writeString(fileName);
            dest.writeInt(notificationId);
        }


        /**
         * Returns 0 because none of the written values is a file descriptor, which is what the
         * content flags describe.
         */
        @Override
        public int describeContents() {
            return 0;

        }

        /**
         * Parcelable postal address with five string fields, each mapped to a JSON key. Its parcel
         * layout is the five strings in declaration order, country first and zipcode last.
         */
        public static final class Address implements Parcelable {
            @SerializedName("country")
            @Expose
            private String country;
            @SerializedName("street_name")
            @Expose
            private String streetName;
            @SerializedName("locality")
            @Expose
            private String locality;
            @SerializedName("door_no")
            @Expose
            private String doorNo;
            @SerializedName("zipcode")
            @Expose
            private String zipcode;

            /**
             * Reads the five strings back in write order; a null string written by writeString
             * comes back as null.
             */
            protected Address(Parcel in) {
                try {
                    country = in.readString();
                    streetName = in.readString();
                    locality = in.readString();
                    doorNo = in.readString();
                    zipcode = in.readString();

                } catch (Exception e) {
                    // A failed read is only logged, and the strings not yet read stay null.
                    e.printStackTrace();
                }
            }

            /**
             * Found by reflection under the name CREATOR whenever an Address is unparcelled,
             * including when it is nested inside another object through writeParcelable.
             */
            public static final Creator<Address> CREATOR = new Creator<Address>() {
                @Override
                public Address createFromParcel(Parcel in) {
                    return new Address(in);
                }

                @Override
                public Address[] newArray(int size) {
                    return new Address[size];
                }
            };

            /**
             * Each field is a nullable String, and writeString encodes null differently from an
             * empty string, so an absent value survives the round trip as null.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(country);
                dest.writeString(streetName);
                dest.writeString(locality);
                dest.writeString(doorNo);
                dest.writeString(zipcode);
            }

            public String getCountry() {
                return country;
            }

            public void setCountry(String country) {
                this.country = country;
            }

            public String getStreetName() {
                return streetName;
            }

            public void setStreetName(String streetName) {
                this.streetName = streetName;
            }

            public String getLocality() {
                return locality;
            }

            public void setLocality(String locality) {
                this.locality = locality;
            }

            public String getDoorNo() {
                return doorNo;
            }

            public void setDoorNo(String doorNo) {
                this.doorNo = doorNo;
            }

            public String getZipcode() {
                return zipcode;
            }


            /**
             * Zero, because the address holds only strings and no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * Profile, shift, earnings and payment settings for one ambassador, with each field mapped
         * to a JSON key by name. Its parcel layout is long, ordered by hand and different from
         * declaration order, so writeToParcel is the reference for the sequence the constructor
         * must reproduce.
         */
        public static class AmbassadorDetails implements Parcelable {
            /**
             * The id fields are primitives, so a key missing from the JSON leaves them at 0.
             */
            @SerializedName("amb_id")
            @Expose
            private int ambId;
            @SerializedName("cityid")
            @Expose
            private int cityId;
            @SerializedName("show_vaccination_status")
            @Expose
            private boolean show_vaccination_status;
            @SerializedName("show_birthday_popup")
            @Expose
            private boolean show_birthday_popup;
            @SerializedName("next_birthday_update")
            @Expose
            private String next_birthday_update;
            @SerializedName("date_of_birth")
            @Expose
            private String date_of_birth;
            @SerializedName("face_recognition_enabled")
            @Expose
            private boolean face_recognition_enabled;
            /**
             * Float read from face_recognition_threshold; a missing key leaves it at 0.0f.
             */
            @SerializedName("face_recognition_threshold")
            @Expose
            private float face_recognition_threshold;
            @SerializedName("guidance_code_enabled")
            @Expose
            private boolean guidance_code_enabled;
            @SerializedName("amb_status")
            @Expose
            private String ambStatus;
            @SerializedName("address")
            @Expose
            private String address;
            @SerializedName("language_id")
            @Expose
            private int langId;
            @SerializedName("locale")
            @Expose
            private String locale;
            @SerializedName("amb_name")
            @Expose
            private String ambName;
            /**
             * When parcelled, this flag goes into the shared boolean array at index 0, together
             * with showLogoutButton, isMobileValid, isDeviceActive and ambOnShift, and not into a
             * byte of its own.
             */
            @SerializedName("daily_check_in_status")
            @Expose
            private boolean dailyCheckInStatus;
            @SerializedName("work_status")
            @Expose
            private int workStatus;
            @SerializedName("amb_rating")
            @Expose
            private float ambRating;
            @SerializedName("amount_earned_today")
            @Expose
            private int amountEarnedToday;
            @SerializedName("amount_earned_monthly")
            @Expose
            private int amountEarnedMonthly;
            @SerializedName("current_cycle_earnings")
            @Expose
            private float currentcycleEarnings;
            @SerializedName("rsa_monthly_task_count")
            @Expose
            private int monthlyTaskCount;
            @SerializedName("rsa_today_task_count")
            @Expose
            private int todayTaskCount;
            /**
             * Boxed Float, unlike the other numeric fields, so a missing or null on_time_percent
             * stays null after Gson parsing; both getOnTimePercent and writeToParcel substitute 0f
             * for null.
             */
            @SerializedName("on_time_percent")
            @Expose
            private Float onTimePercent;
            @SerializedName("cash_in_hand")
            @Expose
            private int cashInHand;
            @SerializedName("payment_type")
            @Expose
            private int paymentType;
            @SerializedName("payment_device_id")
            @Expose
            private String paymentDeviceId;
            @SerializedName("payment_device_pwd")
            @Expose
            private String paymentDevicePwd;
            @SerializedName("task_missed_today")
            @Expose
            private int taskMissedToday;
            @SerializedName("task_missed_monthly")
            @Expose
            private int taskMissedMonthly;
            @SerializedName("show_logout_button")
            @Expose
            private boolean showLogoutButton;
            @SerializedName("new_address")
            @Expose
            private String newAddress;
            @SerializedName("address_verified")
            @Expose
            private String addressVerified;
            @SerializedName("on_time_tasks")
            @Expose
            private int onTimeTasks;
            @SerializedName("device_id")
            @Expose
            private String deviceId;
            @SerializedName("is_mobile_valid")
            @Expose
            private boolean isMobileValid;

            /**
             * An int rather than a boolean, so the JSON supplies a number here; it is parcelled
             * with writeInt near the end of the layout.
             */
            @SerializedName("is_allowed_logout")
            @Expose
            private int isAllowedLogout;

            @SerializedName("is_device_active")
            @Expose
            private boolean isDeviceActive;
            @SerializedName("device_activation_time")
            @Expose
            private String deviceActivationTime;
            @SerializedName("shift_start_time")
            @Expose
            private String startTime;
            @SerializedName("shift_end_time")
            @Expose
            private String endTime;
            @SerializedName("login_time")
            @Expose
            private String loginTime;
            @SerializedName("last_login_date")
            @Expose
            private String last_login_date;
            @SerializedName("shift_end_intimation_time")
            @Expose
            private String markBusyTime;
            @SerializedName("mark_attendance_time")
            @Expose
            private String markNextDayAttendance;
            @SerializedName("show_attendance_popup")
            @Expose
            private boolean showAttendancePopup;
            @SerializedName("rotation_description")
            @Expose
            private String rotationDescription;
            @SerializedName("team_lead_name")
            @Expose
            private String teamLeadName;
            @SerializedName("team_lead_mobile")
            @Expose
            private String teamLeadMobile;
            @SerializedName("team_lead_email")
            @Expose
            private String teamLeadEmail;
            @SerializedName("team_lead_photo")
            @Expose
            private String teamLeadPhoto;
            @SerializedName("shift_plan_type")
            @Expose
            private String shiftType;
            @SerializedName("joining_date")
            @Expose
            private String joiningDate;
            /**
             * Index 4 of the packed boolean array. The constructor assigns it late in its
             * sequence, which is harmless because the whole array is read at once.
             */
            @SerializedName("amb_on_shift")
            @Expose
            private boolean ambOnShift;
            @SerializedName("show_payment_cycle")
            @Expose
            private boolean show_payment_cycle;
            @SerializedName("early_late")
            @Expose
            private String earlyLate;

            @SerializedName("description")
            @Expose
            private String description;

            @SerializedName("region_list")
            @Expose
            private String homeRegion;
            @SerializedName("is_ambassador")
            @Expose
            private int isAmbassador;
            @SerializedName("pine_merchant_id")
            @Expose
            private int pelneNixMerchantId;
            @SerializedName("pine_security_token")
            @Expose
            private String pelneNixSessionToken;

            @SerializedName("country_code")
            @Expose
            private int countryCode;

            @SerializedName("country_id")
            @Expose
            private int countryId;

            @SerializedName("notification")
            @Expose
            private String notification;

            @SerializedName("currency_symbol")
            @Expose
            private String currencySymbol;

            /**
             * The position of CREATOR among the field declarations affects neither parsing nor
             * parcelling: Gson maps fields by annotation, and the parcel follows call order.
             */
            public static final Creator<AmbassadorDetails> CREATOR = new Creator<AmbassadorDetails>() {
                @Override
                public AmbassadorDetails createFromParcel(Parcel in) {
                    return new AmbassadorDetails(in);
                }

                @Override
                public AmbassadorDetails[] newArray(int size) {
                    return new AmbassadorDetails[size];
                }
            };

            /**
             * Declared after CREATOR, but in the parcel layout it is written and read near the
             * very end, just before mobile and trainingModuleProgress.
             */
            @SerializedName("password")
            @Expose
            private String password;
            @SerializedName("mobile")
            @Expose
            private String mobile;
            @SerializedName("training_status")
            @Expose
            private int trainingModuleProgress;

            /**
             * Reads every field back in the sequence writeToParcel wrote them. That sequence
             * differs from declaration order, so a new field must be placed at matching positions
             * in both methods. Gson does not use this constructor.
             */
            protected AmbassadorDetails(Parcel in) {
                // If a read throws, the remaining fields keep their defaults and only a stack
                // trace is printed, so the object is returned partly filled.
                try {

                    // Byte flags: any non-zero byte reads as true, matching the 1 and 0 bytes that
                    // writeToParcel emits.
                    show_vaccination_status = in.readByte() != 0;
                    show_birthday_popup = in.readByte() != 0;
                    next_birthday_update = in.readString();
                    date_of_birth = in.readString();
                    guidance_code_enabled = in.readByte() != 0;
                    ambId = in.readInt();
                    cityId = in.readInt();
                    face_recognition_enabled = in.readByte() != 0;
                    face_recognition_threshold = in.readFloat();
                    ambStatus = in.readString();
                    address = in.readString();
                    langId = in.readInt();
                    locale = in.readString();
                    ambName = in.readString();
                    workStatus = in.readInt();
                    ambRating = in.readFloat();
                    amountEarnedToday = in.readInt();
                    amountEarnedMonthly = in.readInt();
                    currentcycleEarnings = in.readFloat();

                    cashInHand = in.readInt();
                    paymentType = in.readInt();
                    paymentDeviceId = in.readString();
                    paymentDevicePwd = in.readString();
                    taskMissedToday = in.readInt();
                    taskMissedMonthly = in.readInt();
                    newAddress = in.readString();
                    addressVerified = in.readString();
                    onTimeTasks = in.readInt();
                    deviceId = in.readString();

                    // Five flags are packed into one boolean array; ambOnShift is the last entry
                    boolean[] ary = new boolean[5];
                    // readBooleanArray compares the stored length with this array's length and
                    // throws if they differ, so the array must have exactly as many slots as
                    // writeBooleanArray wrote values.
                    in.readBooleanArray(ary);
                    // The indexes follow the write order: dailyCheckInStatus, showLogoutButton,
                    // isMobileValid, isDeviceActive, ambOnShift.
                    dailyCheckInStatus = ary[0];
                    showLogoutButton = ary[1];
                    isMobileValid = ary[2];
                    isDeviceActive = ary[3];
                    // Reading resumes with the strings written after the boolean array, which sits
                    // in the stream between deviceId and deviceActivationTime.
                    deviceActivationTime = in.readString();
                    startTime = in.readString();
                    endTime = in.readString();
                    loginTime = in.readString();
                    last_login_date = in.readString();
                    markBusyTime = in.readString();
                    markNextDayAttendance = in.readString();
                    showAttendancePopup = in.readByte() != 0;
                    rotationDescription = in.readString();
                    teamLeadName = in.readString();
                    teamLeadMobile = in.readString();
                    teamLeadEmail = in.readString();
                    teamLeadPhoto = in.readString();
                    shiftType = in.readString();
                    joiningDate = in.readString();
                    // Assigned from the array read earlier; this line consumes no parcel data, so
                    // its place among the reads does not shift the stream.
                    ambOnShift = ary[4];
                    // show_payment_cycle has its own byte, written straight after joiningDate.
                    show_payment_cycle = in.readByte() != 0;
                    earlyLate = in.readString();
                    description = in.readString();
                    homeRegion = in.readString();
                    isAmbassador = in.readInt();
                    isAllowedLogout = in.readInt();
                    // readFloat returns a primitive that is boxed into onTimePercent, so a null
                    // that was written as 0f comes back as 0f, not null: a profile parsed without
                    // on_time_percent holds 0.0 here after one round trip.
                    onTimePercent = in.readFloat();
                    monthlyTaskCount = in.readInt();
                    todayTaskCount = in.readInt();
                    pelneNixMerchantId = in.readInt();
                    pelneNixSessionToken = in.readString();
                    countryCode = in.readInt();
                    countryId = in.readInt();
                    notification = in.readString();
                    currencySymbol = in.readString();
                    password = in.readString();
                    mobile = in.readString();
                    // The final read; it must stay in step with the last writeInt in
                    // writeToParcel.
                    trainingModuleProgress = in.readInt();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public boolean getShow_vaccination_status() {
                return show_vaccination_status;
            }

            public void setShow_vaccination_status(boolean show_vaccination_status) {
                this.show_vaccination_status = show_vaccination_status;
            }

            public boolean getShow_birthday_popup() {
                return show_birthday_popup;
            }

            public void setShow_birthday_popup(boolean show_birthday_popup) {
                this.show_birthday_popup = show_birthday_popup;
            }

            public String getNext_birthday_update() {
                return next_birthday_update;
            }

            public void setNext_birthday_update(String next_birthday_update) {
                this.next_birthday_update = next_birthday_update;
            }

            public String getDate_of_birth() {
                return date_of_birth;
            }

            public void setDate_of_birth(String date_of_birth) {
                this.date_of_birth = date_of_birth;
            }

            public boolean getFace_recognition_enabled() {
                return face_recognition_enabled;
            }

            public void setFace_recognition_enabled(boolean face_recognition_enabled) {
                this.face_recognition_enabled = face_recognition_enabled;
            }
            public float getFace_recognition_threshold() {
                return face_recognition_threshold;
            }

            /**
             * Void overload with a float argument that stores the threshold; the overload with no
             * argument reads it.
             */
            public void getFace_recognition_threshold(float face_recognition_threshold) {
                this.face_recognition_threshold = face_recognition_threshold;
            }
            public boolean getGuidance_code_enabled() {
                return guidance_code_enabled;
            }

            public void setGuidance_code_enabled(boolean guidance_code_enabled) {
                this.guidance_code_enabled = guidance_code_enabled;
            }
            public int getAmbId() {
                return ambId;
            }

            public void setAmbId(int ambId) {
                this.ambId = ambId;
            }

            public int getCityId() {
                return cityId;
            }

            public void setCityId(int cityId) {
                this.cityId = cityId;
            }

            public String getAmbStatus() {
                return ambStatus;
            }

            public void setAmbStatus(String ambStatus) {
                this.ambStatus = ambStatus;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public int getLangId() {
                return langId;
            }

            public void setLangId(int langId) {
                this.langId = langId;
            }

            public String getLocale() {
                return locale;
            }

            public void setLocale(String locale) {
                this.locale = locale;
            }

            public String getAmbName() {
                return ambName;
            }

            public void setAmbName(String ambName) {
                this.ambName = ambName;
            }

            public boolean getDailyCheckInStatus() {
                return dailyCheckInStatus;
            }

            public void setDailyCheckInStatus(boolean dailyCheckInStatus) {
                this.dailyCheckInStatus = dailyCheckInStatus;
            }

            public int getWorkStatus() {
                return workStatus;
            }

            public void setWorkStatus(int workStatus) {
                this.workStatus = workStatus;
            }

            public float getAmbRating() {
                return ambRating;
            }

            /**
             * Takes an int and widens it into the float field, so a call with 4 stores 4.0f; a
             * fractional rating reaches this field only through Gson or the parcel.
             */
            public void setAmbRating(int ambRating) {
                this.ambRating = ambRating;
            }

            public int getAmountEarnedToday() {
                return amountEarnedToday;
            }

            public void setAmountEarnedToday(int amountEarnedToday) {
                this.amountEarnedToday = amountEarnedToday;
            }

            public int getAmountEarnedMonthly() {
                return amountEarnedMonthly;
            }

            public void setAmountEarnedMonthly(int amountEarnedMonthly) {
                this.amountEarnedMonthly = amountEarnedMonthly;
            }

            public float getcurrentCycleEarnings() {
                return currentcycleEarnings;
            }

            public void setCurrentcycleEarnings(float currentcycleEarnings) {
                this.currentcycleEarnings = currentcycleEarnings;
            }
            public int getCashInHand() {
                return cashInHand;
            }

            public void setCashInHand(int cashInHand) {
                this.cashInHand = cashInHand;
            }

            public int getPaymentType() {
                return paymentType;
            }

            public void setPaymentType(int paymentType) {
                this.paymentType = paymentType;
            }

            public String getPaymentDeviceId() {
                return paymentDeviceId;
            }

            public void setPaymentDeviceId(String paymentDeviceId) {
                this.paymentDeviceId = paymentDeviceId;
            }

            public String getPaymentDevicePwd() {
                return paymentDevicePwd;
            }

            public void setPaymentDevicePwd(String paymentDevicePwd) {
                this.paymentDevicePwd = paymentDevicePwd;
            }


            public int getTaskMissedToday() {
                return taskMissedToday;
            }

            public void setTaskMissedToday(int taskMissedToday) {
                this.taskMissedToday = taskMissedToday;
            }

            public int getTaskMissedMonthly() {
                return taskMissedMonthly;
            }

            public void setTaskMissedMonthly(int taskMissedMonthly) {
                this.taskMissedMonthly = taskMissedMonthly;
            }

            public boolean getShowLogoutButton() {
                return showLogoutButton;
            }

            public void setShowLogoutButton(boolean showLogoutButton) {
                this.showLogoutButton = showLogoutButton;
            }

            public String getNewAddress() {
                return newAddress;
            }

            public void setNewAddress(String newAddress) {
                this.newAddress = newAddress;
            }

            public String getAddressVerified() {
                return addressVerified;
            }

            public void setAddressVerified(String addressVerified) {
                this.addressVerified = addressVerified;
            }

            public int getOnTimeTasks() {
                return onTimeTasks;
            }

            public void setOnTimeTasks(int onTimeTasks) {
                this.onTimeTasks = onTimeTasks;
            }
            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public boolean getIsMobileValid() {
                return isMobileValid;
            }

            public void setIsMobileValid(boolean isMobileValid) {
                this.isMobileValid = isMobileValid;
            }

            public String getDeviceActivationTime() {
                return deviceActivationTime;
            }
            public void setDeviceActivationTime(String deviceActivationTime) {
                this.deviceActivationTime = deviceActivationTime;
            }
            public String getStartTime() {
                return startTime;
            }
            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }
            public String getEndTime() {
                return endTime;
            }
            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }
            public String getLoginTime() {
                return loginTime;
            }
            public void setLoginTime(String loginTime) {
                this.loginTime = loginTime;
            }
            public String getLast_login_date() {
                return last_login_date;
            }
            public void setLast_login_date(String last_login_date) {
                this.last_login_date = last_login_date;
            }
            public String getMarkBusyTime() {
                return markBusyTime;
            }
            public void setMarkBusyTime(String markBusyTime) {
                this.markBusyTime = markBusyTime;
            }


            public String getMarkNextDayAttendance() {
                return markNextDayAttendance;
            }
            public void setMarkNextDayAttendance(String markNextDayAttendance) {
                this.markNextDayAttendance = markNextDayAttendance;
            }

            public boolean getShowAttendancePopup() {
                return showAttendancePopup;
            }

            /**
             * Whatever its parameter is called, this writes only showAttendancePopup and leaves
             * dailyCheckInStatus unchanged.
             */
            public void setShowAttendancePopup(boolean dailyCheckInStatus) {
                this.showAttendancePopup = dailyCheckInStatus;
            }

            public String getRotationDescription() {
                return rotationDescription;
            }
            public void setRotationDescription(String rotationDescription) {
                this.rotationDescription = rotationDescription;
            }

            public String getTeamLeadName() {
                return teamLeadName;
            }

            public void setTeamLeadName(String teamLeadName) {
                this.teamLeadName = teamLeadName;
            }

            public String getTeamLeadMobile() {
                return teamLeadMobile;
            }

            public void setTeamLeadMobile(String teamLeadMobile) {
                this.teamLeadMobile = teamLeadMobile;
            }

            public String getTeamLeadEmail() {
                return teamLeadEmail;
            }

            public void setTeamLeadEmail(String teamLeadEmail) {
                this.teamLeadEmail = teamLeadEmail;
            }

            public String getTeamLeadPhoto() {
                return teamLeadPhoto;
            }

            public void setTeamLeadPhoto(String teamLeadPhoto) {
                this.teamLeadPhoto = teamLeadPhoto;
            }

            public String getShiftType() {
                return shiftType;
            }

            public void setShiftType(String shiftType) {
                this.shiftType = shiftType;
            }

            public String getJoiningDate() {
                return joiningDate;
            }

            public void setJoiningDate(String joiningDate) {
                this.joiningDate = joiningDate;
            }

            public boolean getAmbOnShift() {
                return ambOnShift;
            }

            /**
             * Writes only ambOnShift; markNextDayAttendance, the string field that shares the
             * parameter's name, is untouched.
             */
            public void setAmbOnShift(boolean markNextDayAttendance) {
                this.ambOnShift = markNextDayAttendance;
            }

            public boolean getShowPaymentCycle() {
                return show_payment_cycle;
            }

            public void setShowPaymentCycle(boolean show_payment_cycle) {
                this.show_payment_cycle = show_payment_cycle;
            }

            public String getEarlyLate() {
                return earlyLate;
            }

            public void setEarlyLate(String earlyLate) {
                this.earlyLate = earlyLate;
            }

            public String getDescription() {
                return description;
            }
            public void setDescription(String description) {
                this.description = description;
            }
            public String getHomeRegion() {
                return homeRegion;
            }

            public void setHomeRegion(String homeRegion) {
                this.homeRegion = homeRegion;
            }

            /**
             * Getter in is-form for one of the flags packed into the parcel's boolean array.
             */
            public boolean isDeviceActive() {
                return isDeviceActive;
            }

            public void setDeviceActive(boolean deviceActive) {
                isDeviceActive = deviceActive;
            }

            public int getIsAllowedLogout() {
                return isAllowedLogout;
            }

            public void setIsAllowedLogout(int isAllowedLogout) {
                this.isAllowedLogout = isAllowedLogout;
            }

            public int getPelneNixMerchantId() {
                return pelneNixMerchantId;
            }

            public void setPelneNixMerchantId(int pelneNixMerchantId) {
                this.pelneNixMerchantId = pelneNixMerchantId;
            }

            public String getPelneNixSessionToken() {
                return pelneNixSessionToken;
            }

            public void setPelneNixSessionToken(String pelneNixSessionToken) {
                this.pelneNixSessionToken = pelneNixSessionToken;
            }


            /**
             * Defines the parcel layout for a profile: flags, ids and strings interleaved in a
             * fixed sequence that the constructor replays. Booleans are written as 1 or 0 bytes,
             * except the five packed into one array, and the nullable onTimePercent is flattened
             * to a primitive float.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Each boolean becomes byte 1 or 0; for example, show_vaccination_status false
                // writes 0, which reads back as false.
                dest.writeByte((byte) (show_vaccination_status ? 1 : 0));
                dest.writeByte((byte) (show_birthday_popup ? 1 : 0));
                dest.writeString(next_birthday_update);
                dest.writeString(date_of_birth);
                dest.writeByte((byte) (guidance_code_enabled ? 1 : 0));
                dest.writeInt(ambId);
                dest.writeInt(cityId);
                dest.writeByte((byte) (face_recognition_enabled ? 1 : 0));
                dest.writeFloat(face_recognition_threshold);
                dest.writeString(ambStatus);
                dest.writeString(address);
                dest.writeInt(langId);
                dest.writeString(locale);
                dest.writeString(ambName);
                dest.writeInt(workStatus);
                dest.writeFloat(ambRating);
                dest.writeInt(amountEarnedToday);
                dest.writeInt(amountEarnedMonthly);
                dest.writeFloat(currentcycleEarnings);
                dest.writeInt(cashInHand);
                dest.writeInt(paymentType);
                dest.writeString(paymentDeviceId);
                dest.writeString(paymentDevicePwd);
                dest.writeInt(taskMissedToday);
                dest.writeInt(taskMissedMonthly);
                dest.writeString(newAddress);
                dest.writeString(addressVerified);
                dest.writeInt(onTimeTasks);
                dest.writeString(deviceId);

                // writeBooleanArray stores the length, five here, and then each value, which is
                // why the reader allocates exactly five slots. ambOnShift travels in this array
                // even though its field is declared later.
                dest.writeBooleanArray(new boolean[]{
                        dailyCheckInStatus, showLogoutButton,isMobileValid,isDeviceActive,ambOnShift
                });
                dest.writeString(deviceActivationTime);
                dest.writeString(startTime);
                dest.writeString(endTime);
                dest.writeString(loginTime);
                dest.writeString(last_login_date);
                dest.writeString(markBusyTime);
                dest.writeString(markNextDayAttendance);
                dest.writeByte((byte) (showAttendancePopup ? 1 : 0));
                dest.writeString(rotationDescription);
                dest.writeString(teamLeadName);
                dest.writeString(teamLeadMobile);
                dest.writeString(teamLeadEmail);
                dest.writeString(teamLeadPhoto);
                dest.writeString(shiftType);
                dest.writeString(joiningDate);
                dest.writeByte((byte) (show_payment_cycle ? 1 : 0));
                dest.writeString(earlyLate);
                dest.writeString(description);
                dest.writeString(homeRegion);
                dest.writeInt(isAmbassador);
                dest.writeInt(isAllowedLogout);
                // writeFloat takes a primitive, and unboxing a null Float would throw
                // NullPointerException, so null is written as 0f; a value such as 87.5f is written
                // unchanged.
                dest.writeFloat(onTimePercent != null ? onTimePercent : 0f);
                dest.writeInt(monthlyTaskCount);
                dest.writeInt(todayTaskCount);
                dest.writeInt(pelneNixMerchantId);
                dest.writeString(pelneNixSessionToken);
                dest.writeInt(countryCode);
                dest.writeInt(countryId);
                dest.writeString(notification);
                dest.writeString(currencySymbol);
                // password, mobile and trainingModuleProgress close the layout in this order,
                // matching the last three reads in the constructor.
                dest.writeString(password);
                dest.writeString(mobile);
                dest.writeInt(trainingModuleProgress);
            }

            /**
             * Zero, because none of the written values is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }
            public String getCurrencySymbol() {
                return currencySymbol;
            }

            public void setCurrencySymbol(String currencySymbol) {
                this.currencySymbol = currencySymbol;
            }

            public int getIsAmbassador() {
                return isAmbassador;
            }

            public void setIsAmbassador(int isAmbassador) {
                this.isAmbassador = isAmbassador;
            }

            /**
             * Never returns null: a null field, as left by Gson when on_time_percent is missing,
             * yields 0f, so callers can unbox the result directly, and a stored 92.0f is returned
             * as it is.
             */
            public Float getOnTimePercent() {
                if (onTimePercent!=null){
                    return onTimePercent;
                }else {
                    return 0f;
                }
            }
            /**
             * Accepts null, which getOnTimePercent then reports as 0f and writeToParcel writes as
             * 0f.
             */
            public void setOnTimePercent(Float onTimePercent) {
                this.onTimePercent = onTimePercent;
            }
            public int getMonthlyTaskCount() {
                return monthlyTaskCount;
            }
            public void setMonthlyTaskCount(int monthlyTaskCount) {
                this.monthlyTaskCount = monthlyTaskCount;
            }
            public int getTodayTaskCount() {
                return todayTaskCount;
            }
            public void setTodayTaskCount(int todayTaskCount) {
                this.todayTaskCount = todayTaskCount;
            }
            public int getCountryCode() {
                return countryCode;
            }
            public void setCountryCode(int countryCode) {
                this.countryCode = countryCode;
            }
            public int getCountryId() {
                return countryId;
            }
            public void setCountryId(int countryId) {
                this.countryId = countryId;
            }
            /**
             * Value taken from the training_status key; it is an int and stays 0 when that key is
             * missing.
             */
            public int getTrainingModuleProgress() {
                return trainingModuleProgress;
            }
            public void setTrainingModuleProgress(int trainingModuleProgress) {
                this.trainingModuleProgress = trainingModuleProgress;
            }

            public String getNotification() {
                return notification;
            }

            /**
             * notification is parcelled as a string between countryId and currencySymbol, so it
             * keeps that slot in both layout methods.
             */
            public void setNotification(String notification) {
                this.notification = notification;
            }
        }
    }

}
