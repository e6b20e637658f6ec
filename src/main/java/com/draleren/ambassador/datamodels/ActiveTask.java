/*
 * Holds one task record as Gson decodes it from JSON keyed by the @SerializedName strings, and
 * lets Android pass it between components as a Parcelable. ActiveTask carries flat scalars plus
 * lists of nested records, and may hold further ActiveTask instances in task_list; StageData
 * groups the job, image and inventory lists, and VehicleImage mixes server fields with on-device
 * capture state. Parceling is positional: each writeToParcel emits its fields in a fixed order,
 * and the matching Parcel constructor must read them back in exactly that order and with the same
 * encodings, or every later value is misread. The static CREATOR of each type is what
 * readParcelable, createTypedArrayList and the platform call to rebuild instances.
 */
package com.draleren.ambassador.datamodels;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Apart from showPayment, the members only store and return values; the part that needs care is
 * the parcel pair (the Parcel constructor and writeToParcel), which must change together whenever
 * a field is added, removed, reordered or retyped.
 */
public class ActiveTask implements Parcelable {

    /**
     * First slot of the parcel layout: the Parcel constructor reads queueId before anything else,
     * so writeToParcel must also write it first.
     */
    @Expose
    @SerializedName("queue_id")
    private int queueId;

    @Expose
    @SerializedName("queue_state")
    private int queueState;

    @Expose
    @SerializedName("rapido_id")
    private String rapidoId;

    /**
     * Not parceled on its own: this flag travels in the shared five-element boolean array at index
     * 2, together with signRequired, showAddress, skipFeedback and skipServiceJobs.
     */
    @Expose
    @SerializedName("accepted_task")
    private boolean acceptedTask;

    /**
     * Index 3 of the shared boolean array in the parcel layout.
     */
    @Expose
    @SerializedName("skip_feedback")
    private boolean skipFeedback;

    /**
     * Index 4, the last element of the shared boolean array; adding another flag there means
     * growing both the written array and the read array from five to six.
     */
    @Expose
    @SerializedName("skip_service_jobs")
    private boolean skipServiceJobs;

    /**
     * Parceled with writeStringList right after the boolean array; a null list is written as a
     * count of -1 and comes back as null rather than as an empty list.
     */
    @Expose
    @SerializedName("fuel_types")
    private ArrayList<String> fuelTypes;

    @Expose
    @SerializedName("rapido_eta")
    private int rapidoEta;

    @Expose
    @SerializedName("rapido_otp")
    private int rapidoOtp;

    @Expose
    @SerializedName("rapido_track_url")
    private String rapidoTrackingUrl;

    @Expose
    @SerializedName("rapido_rider_name")
    private String rapidoRiderName;

    @Expose
    @SerializedName("rapido_rider_mobile_no")
    private String rapidoRiderMobileNo;

    @Expose
    @SerializedName("activate_rapido")
    private int activateRapido;

    @Expose
    @SerializedName("activate_rapido_status")
    private int activateRapidoStatus;

    @Expose
    @SerializedName("otp_qr")
    private String otpQR;

    @Expose
    @SerializedName("otp_qr_name")
    private String otpQRName;

    /**
     * Single nested Parcelable written with writeParcelable, which records the class name before
     * the data; a null stageData survives the round trip as null.
     */
    @Expose
    @SerializedName("stage_data")
    private StageData stageData;

    @Expose
    @SerializedName("screen_id")
    private int screenId;

    /**
     * Written with writeTypedList, which stores no class names, and rebuilt through
     * Ticket.CREATOR; a null list stays null.
     */
    @Expose
    @SerializedName("ticket_data")
    private ArrayList<Ticket> ticketsList;

    /**
     * Same type as the enclosing class: the Parcel constructor rebuilds nested tasks with
     * ActiveTask's own CREATOR, so each nested task carries the full field layout, including its
     * own task_list.
     */
    @Expose
    @SerializedName("task_list")
    private ArrayList<ActiveTask> task_list;

    @Expose
    @SerializedName("service_type_id")
    private int serviceType;

    /**
     * Parceled as its own byte right after serviceType, separate from the shared boolean array
     * used for the five other flags.
     */
    @Expose
    @SerializedName("show_leg_detail")
    private boolean show_leg_detail;

    @Expose
    @SerializedName("service_main_type")
    private String serviceMainType;

    @Expose
    @SerializedName("service_sub_type")
    private String serviceSubType;

    @Expose
    @SerializedName("vehicle_reg_no")
    private String vehicleRegNo;

    @Expose
    @SerializedName("vehicle_brand_name")
    private String vehicleBrandName;

    @Expose
    @SerializedName("queue_assigned_time")
    private String queueAssignedTime;

    @Expose
    @SerializedName("client_name")
    private String clientName;

    @Expose
    @SerializedName("eta_time")
    private String eta;

    @Expose
    @SerializedName("distance")
    private float distance;

    @Expose
    @SerializedName("task_amount")
    private float taskAmount;

    /**
     * Gson reads task_count into this float, and the parcel carries it with writeFloat and
     * readFloat.
     */
    @Expose
    @SerializedName("task_count")
    private float taskCount;

    @Expose
    @SerializedName("time_left_accept_task")
    private int timeLeftAcceptTask;

    @Expose
    @SerializedName("prompts_list")
    private ArrayList<PromptsList> promptsList;

    @Expose
    @SerializedName("task_btn_text")
    private String taskBtnText;

    @Expose
    @SerializedName("photos_count")
    private int photosCount;

    @Expose
    @SerializedName("ticket_id")
    private int ticketId;

    @Expose
    @SerializedName("queue_time")
    private String queueTime;

    @Expose
    @SerializedName("invoice_amount")
    private float invoiceAmount;

    @Expose
    @SerializedName("drop_time")
    private String dropTime;

    @Expose
    @SerializedName("ticket_time")
    private float ticketTime;

    @Expose
    @SerializedName("vehicle_handover_tag")
    private String authorityTag;

    @Expose
    @SerializedName("review_questions")
    private ArrayList<Review> reviewQuestions;

    @Expose
    @SerializedName("service_jobs")
    private ArrayList<ServiceJobList> serviceJobs;

    /**
     * The four doubles customerRange, svcRange, svcLong and svcLat are parceled consecutively in
     * that order in both directions.
     */
    @Expose
    @SerializedName("cust_range")
    private double customerRange;

    @Expose
    @SerializedName("svc_range")
    private double svcRange;

    @Expose
    @SerializedName("svc_long")
    private double svcLong;

    @Expose
    @SerializedName("svc_lat")
    private double svcLat;

    @Expose
    @SerializedName("brand_id")
    private int brandId;

    @Expose
    @SerializedName("svc_name")
    private String svcName;

    @Expose
    @SerializedName("vehicle_type")
    private int vehicleType;

    /**
     * Unlike the other lists, this one is written with writeList and read with readArrayList using
     * the class loader of Locations, so each element is stored with a type marker and class name
     * rather than through a CREATOR.
     */
    @Expose
    @SerializedName("locations")
    private ArrayList<Locations> locationsList;

    @Expose
    @SerializedName("daily_target_count")
    private int dailyTargetCount;

    @Expose
    @SerializedName("daily_target_incentive")
    private float dailyTargetIncentive;

    @Expose
    @SerializedName("vehicle_url")
    private String vehicleUrl;

    @Expose
    @SerializedName("vehicle_documents")
    private ArrayList<VehicleDocument> vehicleDocuments;

    @Expose
    @SerializedName("notes")
    private ArrayList<Note> notes;

    @Expose
    @SerializedName("ros_job_details")
    private String jobDetails;

    @Expose
    @SerializedName("is_ros")
    private String ros;

    @Expose
    @SerializedName("vehicle_model_name")
    private String vehicleModel;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("sign_description")
    private String undertakingText;

    @Expose
    @SerializedName("customer_name")
    private String customerName;

    @Expose
    @SerializedName("phone_1")
    private int phone1;

    @Expose
    @SerializedName("phone_2")
    private int phone2;

    @Expose
    @SerializedName("button_text")
    private String buttonText;

    @Expose
    @SerializedName("customer_mobile_1")
    private String mobile;

    @Expose
    @SerializedName("country_code")
    private String countryCode;

    @Expose
    @SerializedName("flag_url")
    private String flagUrl;

    @Expose
    @SerializedName("vehicle_handover_name")
    private String authorityName;

    @Expose
    @SerializedName("vehicle_handover_phone")
    private String authorityPhone;

    @Expose
    @SerializedName("task_currency_symbol")
    private String taskCurrencySymbol;

    @Expose
    @SerializedName("show_amount")
    private int showAmount;

    @Expose
    @SerializedName("payment_status")
    private String paymentStatus;

    @Expose
    @SerializedName("brand_url")
    private String brandUrl;

    @Expose
    @SerializedName("payment_device_type")
    private int paymentDeviceType;

    @Expose
    @SerializedName("payment_error")
    private String paymentError;

    @Expose
    @SerializedName("transaction_id")
    private int transactionId;

    @Expose
    @SerializedName("payment_method")
    private int paymentMethod;

    /**
     * showPayment reports true only when this flag equals 1.
     */
    @Expose
    @SerializedName("payment_flag")
    private int paymentFlag;

    /**
     * Parceled as a single byte, 1 for true and 0 for false; the reader treats any non-zero byte
     * as true.
     */
    @Expose
    @SerializedName("payment_done")
    private boolean payment_done;

    /**
     * Byte-encoded in the same way as payment_done and written straight after it.
     */
    @Expose
    @SerializedName("is_amount_updated")
    private boolean is_amount_updated;

    @Expose
    @SerializedName("has_customer_vehicle")
    private int hasVehicle;

    /**
     * Byte-encoded boolean whose slot follows the locations list in the parcel.
     */
    @Expose
    @SerializedName("exotel_call_status")
    private boolean exotelCallStatus;

    /**
     * Index 0 of the shared five-element boolean array in the parcel layout.
     */
    @Expose
    @SerializedName("sign_required")
    private boolean signRequired;

    /**
     * Index 1 of the shared boolean array in the parcel layout.
     */
    @Expose
    @SerializedName("show_address")
    private boolean showAddress;

    @Expose
    @SerializedName("rsa_assign_time")
    private String rsaAssignTime;

    @Expose
    @SerializedName("rsa_desc")
    private String rsaDesc;

    @Expose
    @SerializedName("pick_up_add")
    private String pickUpAddress;

    @Expose
    @SerializedName("drop_off_add")
    private String dropOffAddress;

    @Expose
    @SerializedName("drop_off_name")
    private String dropOffName;

    @Expose
    @SerializedName("ticket_status")
    private int ticketStatus;

    @Expose
    @SerializedName("safe_driving_tips")
    private int safeDrivingTips;

    @Expose
    @SerializedName("customer_mobile")
    private String customerMobile;

    /**
     * Kept as an int flag and parceled just after fuelTypes.
     */
    @Expose
    @SerializedName("is_cancelled")
    private int isQueueCancelled;

    /**
     * Returns the stored list itself, so edits made through the returned reference change this
     * task; it is null when the JSON or the parcel carried none.
     */
    public ArrayList<ActiveTask> getTask_list() {
        return task_list;
    }

    public void setTask_list(ArrayList<ActiveTask> task_list) {
        this.task_list = task_list;
    }

    /**
     * Rebuilds a task from a parcel filled by writeToParcel, reading fields in the same order and
     * with the matching encodings; a Parcel is a flat stream, so reading one slot as the wrong
     * type or out of turn shifts every value after it.
     */
    protected ActiveTask(Parcel in) {
        // Any exception ends reading at that point: it is printed, the fields not yet read keep
        // their defaults of 0, false or null, and CREATOR still returns the partly filled object.
        try {
            queueId = in.readInt();
            queueState = in.readInt();
            // Recursive read through this class's CREATOR; a count of -1, written for a null list,
            // yields null, and a count of 0 yields an empty list.
            task_list = in.createTypedArrayList(CREATOR);
            otpQR = in.readString();
            otpQRName = in.readString();
            screenId = in.readInt();
            serviceType = in.readInt();
            // A byte decodes to true whenever it is non-zero, matching the 1 or 0 written by
            // writeToParcel.
            show_leg_detail = in.readByte() != 0;
            serviceMainType = in.readString();
            serviceSubType = in.readString();
            vehicleRegNo = in.readString();
            vehicleBrandName = in.readString();
            clientName = in.readString();
            eta = in.readString();
            distance = in.readFloat();
            taskAmount = in.readFloat();
            taskCount = in.readFloat();
            timeLeftAcceptTask = in.readInt();
            // Typed lists are read with each element type's CREATOR; the element's own constructor
            // reads exactly the slots its writeToParcel wrote, so nested layouts must also stay in
            // step with their writers.
            promptsList = in.createTypedArrayList(PromptsList.CREATOR);
            taskBtnText = in.readString();
            photosCount = in.readInt();
            ticketId = in.readInt();
            queueTime = in.readString();
            invoiceAmount = in.readFloat();
            dropTime = in.readString();
            ticketTime = in.readFloat();
            authorityTag = in.readString();
            reviewQuestions = in.createTypedArrayList(Review.CREATOR);
            serviceJobs = in.createTypedArrayList(ServiceJobList.CREATOR);
            customerRange = in.readDouble();
            svcRange = in.readDouble();
            svcLong = in.readDouble();
            svcLat = in.readDouble();
            brandId = in.readInt();
            svcName = in.readString();
            vehicleType = in.readInt();
            dailyTargetCount = in.readInt();
            dailyTargetIncentive = in.readFloat();
            vehicleDocuments = in.createTypedArrayList(VehicleDocument.CREATOR);
            notes = in.createTypedArrayList(Note.CREATOR);
            jobDetails = in.readString();
            ros = in.readString();
            vehicleModel = in.readString();
            name = in.readString();
            undertakingText = in.readString();
            customerName = in.readString();
            phone1 = in.readInt();
            phone2 = in.readInt();
            buttonText = in.readString();
            mobile = in.readString();
            countryCode = in.readString();
            flagUrl = in.readString();
            authorityName = in.readString();
            authorityPhone = in.readString();
            taskCurrencySymbol = in.readString();
            showAmount = in.readInt();
            paymentStatus = in.readString();
            brandUrl = in.readString();
            paymentDeviceType = in.readInt();
            paymentError = in.readString();
            transactionId = in.readInt();
            paymentMethod = in.readInt();
            paymentFlag = in.readInt();
            payment_done = in.readByte() != 0;
            is_amount_updated = in.readByte() != 0;
            // readParcelable first reads the class name written by writeParcelable and resolves it
            // with StageData's class loader; a null written object comes back as null.
            stageData = in.readParcelable(StageData.class.getClassLoader());
            ticketsList = in.createTypedArrayList(Ticket.CREATOR);
            hasVehicle = in.readInt();
            vehicleUrl = in.readString();
            rsaAssignTime = in.readString();
            rsaDesc = in.readString();
            activateRapido = in.readInt();
            activateRapidoStatus = in.readInt();
            queueAssignedTime = in.readString();
            pickUpAddress = in.readString();
            ticketStatus = in.readInt();
            safeDrivingTips = in.readInt();
            /*Read Boolean Values*/
            boolean[] arrayVal = new boolean[5];
            in.readBooleanArray(arrayVal);
            // The indices must match the array literal in writeToParcel; swapping two positions
            // there silently swaps the flags here.
            signRequired = arrayVal[0];
            showAddress = arrayVal[1];
            acceptedTask = arrayVal[2];
            skipFeedback = arrayVal[3];
            skipServiceJobs = arrayVal[4];
            // Returns null when a null list was written, so getFuelTypes can return null after a
            // round trip.
            fuelTypes = in.createStringArrayList();
            isQueueCancelled = in.readInt();
            rapidoId = in.readString();
            rapidoEta = in.readInt();
            rapidoOtp = in.readInt();
            rapidoTrackingUrl = in.readString();
            rapidoRiderName = in.readString();
            rapidoRiderMobileNo = in.readString();
            // Reads an untyped list; each element is rebuilt from the class name stored by
            // writeList, resolved with the class loader of Locations.
            locationsList = in.readArrayList(Locations.class.getClassLoader());
            exotelCallStatus = in.readByte() != 0;
            dropOffAddress = in.readString();
            dropOffName = in.readString();
            // Last slot of the layout; a new field is simplest to add after this read and after
            // the last write, which keeps every earlier slot in place.
            customerMobile = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the layout the Parcel constructor reads, slot for slot; any change here needs the
     * same change there, order included, because most values are written with no names or tags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(queueId);
        dest.writeInt(queueState);
        // writeTypedList writes the element count, or -1 for null, then each element's
        // writeToParcel output with no class name.
        dest.writeTypedList(task_list);
        dest.writeString(otpQR);
        dest.writeString(otpQRName);
        dest.writeInt(screenId);
        dest.writeInt(serviceType);
        // Booleans written individually here are single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (show_leg_detail ? 1 : 0));
        dest.writeString(serviceMainType);
        dest.writeString(serviceSubType);
        dest.writeString(vehicleRegNo);
        dest.writeString(vehicleBrandName);
        dest.writeString(clientName);
        dest.writeString(eta);
        dest.writeFloat(distance);
        dest.writeFloat(taskAmount);
        dest.writeFloat(taskCount);
        dest.writeInt(timeLeftAcceptTask);
        dest.writeTypedList(promptsList);
        dest.writeString(taskBtnText);
        dest.writeInt(photosCount);
        dest.writeInt(ticketId);
        dest.writeString(queueTime);
        dest.writeFloat(invoiceAmount);
        dest.writeString(dropTime);
        dest.writeFloat(ticketTime);
        dest.writeString(authorityTag);
        dest.writeTypedList(reviewQuestions);
        dest.writeTypedList(serviceJobs);
        dest.writeDouble(customerRange);
        dest.writeDouble(svcRange);
        dest.writeDouble(svcLong);
        dest.writeDouble(svcLat);
        dest.writeInt(brandId);
        dest.writeString(svcName);
        dest.writeInt(vehicleType);
        dest.writeInt(dailyTargetCount);
        dest.writeFloat(dailyTargetIncentive);
        dest.writeTypedList(vehicleDocuments);
        dest.writeTypedList(notes);
        dest.writeString(jobDetails);
        dest.writeString(ros);
        dest.writeString(vehicleModel);
        dest.writeString(name);
        dest.writeString(undertakingText);
        dest.writeString(customerName);
        dest.writeInt(phone1);
        dest.writeInt(phone2);
        dest.writeString(buttonText);
        dest.writeString(mobile);
        dest.writeString(countryCode);
        dest.writeString(flagUrl);
        dest.writeString(authorityName);
        dest.writeString(authorityPhone);
        dest.writeString(taskCurrencySymbol);
        dest.writeInt(showAmount);
        dest.writeString(paymentStatus);
        dest.writeString(brandUrl);
        dest.writeInt(paymentDeviceType);
        dest.writeString(paymentError);
        dest.writeInt(transactionId);
        dest.writeInt(paymentMethod);
        dest.writeInt(paymentFlag);
        dest.writeByte((byte) (payment_done ? 1 : 0));
        dest.writeByte((byte) (is_amount_updated ? 1 : 0));
        // Passes the caller's flags on to the nested stageData; the class name is written first so
        // the reader can resolve the type.
        dest.writeParcelable(stageData, flags);
        dest.writeTypedList(ticketsList);
        dest.writeInt(hasVehicle);
        dest.writeString(vehicleUrl);
        dest.writeString(rsaAssignTime);
        dest.writeString(rsaDesc);
        dest.writeInt(activateRapido);
        dest.writeInt(activateRapidoStatus);
        dest.writeString(queueAssignedTime);
        dest.writeString(pickUpAddress);
        dest.writeInt(ticketStatus);
        dest.writeInt(safeDrivingTips);
        // Five flags share one array whose positions the constructor reads back by index; the
        // length is written first and checked on read.
        boolean[] arrayVal = new boolean[]{signRequired, showAddress, acceptedTask, skipFeedback, skipServiceJobs};
        dest.writeBooleanArray(arrayVal);
        dest.writeStringList(fuelTypes);
        dest.writeInt(isQueueCancelled);
        dest.writeString(rapidoId);
        dest.writeInt(rapidoEta);
        dest.writeInt(rapidoOtp);
        dest.writeString(rapidoTrackingUrl);
        dest.writeString(rapidoRiderName);
        dest.writeString(rapidoRiderMobileNo);
        // writeList stores each element with a type marker, which pairs with readArrayList on the
        // reading side, unlike the typed lists above.
        dest.writeList(locationsList);
        dest.writeByte((byte) (exotelCallStatus ? 1 : 0));
        dest.writeString(dropOffAddress);
        dest.writeString(dropOffName);
        dest.writeString(customerMobile);
    }

    /**
     * Returns 0, declaring no file descriptors among the parceled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Factory the platform and createTypedArrayList use to rebuild tasks; createFromParcel
     * delegates to the protected constructor, and newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<ActiveTask> CREATOR = new Creator<ActiveTask>() {
        @Override
        public ActiveTask createFromParcel(Parcel in) {
            return new ActiveTask(in);
        }

        @Override
        public ActiveTask[] newArray(int size) {
            return new ActiveTask[size];
        }
    };

    public ArrayList<Ticket> getTicketsList() {
        return ticketsList;
    }

    public void setTicketsList(ArrayList<Ticket> ticketsList) {
        this.ticketsList = ticketsList;
    }

    public StageData getStageData() {
        return stageData;
    }

    public void setStageData(StageData stageData) {
        this.stageData = stageData;
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }

    public int getQueueState() {
        return queueState;
    }

    public void setQueueState(int queueState) {
        this.queueState = queueState;
    }

    public String getOtpQR() {
        return otpQR;
    }

    public void setOtpQR(String otpQR) {
        this.otpQR = otpQR;
    }

    public String getOtpQRName() {
        return otpQRName;
    }

    public void setOtpQRName(String otpQRName) {
        this.otpQRName = otpQRName;
    }

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public boolean getShow_leg_detail() {
        return show_leg_detail;
    }

    public void setShow_leg_detail(boolean show_leg_detail) {
        this.show_leg_detail = show_leg_detail;
    }

    public String getServiceMainType() {
        return serviceMainType;
    }

    public void setServiceMainType(String serviceMainType) {
        this.serviceMainType = serviceMainType;
    }

    public String getServiceSubType() {
        return serviceSubType;
    }

    public void setServiceSubType(String serviceSubType) {
        this.serviceSubType = serviceSubType;
    }

    public String getVehicleRegNo() {
        return vehicleRegNo;
    }

    public void setVehicleRegNo(String vehicleRegNo) {
        this.vehicleRegNo = vehicleRegNo;
    }

    public String getVehicleBrandName() {
        return vehicleBrandName;
    }

    public void setVehicleBrandName(String vehicleBrandName) {
        this.vehicleBrandName = vehicleBrandName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getTaskAmount() {
        return taskAmount;
    }

    public void setTaskAmount(float taskAmount) {
        this.taskAmount = taskAmount;
    }

    public float getTaskCount() {
        return taskCount;
    }

    /**
     * Takes an int while the field is a float, so the value is widened on assignment; for example
     * 3 is stored as 3.0f, which getTaskCount then returns. Ints above 16,777,216 can round to a
     * nearby float in that widening.
     */
    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public int getTimeLeftAcceptTask() {
        return timeLeftAcceptTask;
    }

    public void setTimeLeftAcceptTask(int timeLeftAcceptTask) {
        this.timeLeftAcceptTask = timeLeftAcceptTask;
    }

    public ArrayList<PromptsList> getPromptsList() {
        return promptsList;
    }

    public void setPromptsList(ArrayList<PromptsList> promptsList) {
        this.promptsList = promptsList;
    }

    public String getTaskBtnText() {
        return taskBtnText;
    }

    public void setTaskBtnText(String taskBtnText) {
        this.taskBtnText = taskBtnText;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public String getQueueTime() {
        return queueTime;
    }

    public void setQueueTime(String queueTime) {
        this.queueTime = queueTime;
    }

    public float getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(float invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getDropTime() {
        return dropTime;
    }

    public void setDropTime(String dropTime) {
        this.dropTime = dropTime;
    }

    public float getTicketTime() {
        return ticketTime;
    }

    public void setTicketTime(float ticketTime) {
        this.ticketTime = ticketTime;
    }

    public String getAuthorityTag() {
        return authorityTag;
    }

    public void setAuthorityTag(String authorityTag) {
        this.authorityTag = authorityTag;
    }

    public ArrayList<Review> getReviewQuestions() {
        return reviewQuestions;
    }

    public void setReviewQuestions(ArrayList<Review> reviewQuestions) {
        this.reviewQuestions = reviewQuestions;
    }

    public ArrayList<ServiceJobList> getServiceJobs() {
        return serviceJobs;
    }

    public void setServiceJobs(ArrayList<ServiceJobList> serviceJobs) {
        this.serviceJobs = serviceJobs;
    }

    public double getCustomerRange() {
        return customerRange;
    }

    public void setCustomerRange(double customerRange) {
        this.customerRange = customerRange;
    }

    public double getSvcRange() {
        return svcRange;
    }

    public void setSvcRange(double svcRange) {
        this.svcRange = svcRange;
    }

    public double getSvcLong() {
        return svcLong;
    }

    public void setSvcLong(double svcLong) {
        this.svcLong = svcLong;
    }

    public double getSvcLat() {
        return svcLat;
    }

    public void setSvcLat(double svcLat) {
        this.svcLat = svcLat;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public boolean getShowAddress() {
        return showAddress;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public String getSvcName() {
        return svcName;
    }

    public void setSvcName(String svcName) {
        this.svcName = svcName;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public ArrayList<Locations> getLocationsList() {
        return locationsList;
    }

    public void setLocationsList(ArrayList<Locations> locationsList) {
        this.locationsList = locationsList;
    }

    public int getDailyTargetCount() {
        return dailyTargetCount;
    }

    public void setDailyTargetCount(int dailyTargetCount) {
        this.dailyTargetCount = dailyTargetCount;
    }

    public float getDailyTargetIncentive() {
        return dailyTargetIncentive;
    }

    public void setDailyTargetIncentive(float dailyTargetIncentive) {
        this.dailyTargetIncentive = dailyTargetIncentive;
    }

    public ArrayList<VehicleDocument> getVehicleDocuments() {
        return vehicleDocuments;
    }

    public void setVehicleDocuments(ArrayList<VehicleDocument> vehicleDocuments) {
        this.vehicleDocuments = vehicleDocuments;
    }

    public ArrayList<Note> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<Note> notes) {
        this.notes = notes;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUndertakingText() {
        return undertakingText;
    }

    public void setUndertakingText(String undertakingText) {
        this.undertakingText = undertakingText;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getPhone1() {
        return phone1;
    }

    public void setPhone1(int phone1) {
        this.phone1 = phone1;
    }

    public int getPhone2() {
        return phone2;
    }

    public void setPhone2(int phone2) {
        this.phone2 = phone2;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getShowAmount() {
        return showAmount;
    }

    public void setShowAmount(int showAmount) {
        this.showAmount = showAmount;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public String getAuthorityName() {
        return authorityName;
    }

    public void setAuthorityName(String authorityName) {
        this.authorityName = authorityName;
    }

    public String getAuthorityPhone() {
        return authorityPhone;
    }

    public void setAuthorityPhone(String authorityPhone) {
        this.authorityPhone = authorityPhone;
    }

    public String getTaskCurrencySymbol() {
        return taskCurrencySymbol;
    }

    public void setTaskCurrencySymbol(String taskCurrencySymbol) {
        this.taskCurrencySymbol = taskCurrencySymbol;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getBrandUrl() {
        return brandUrl;
    }

    public void setBrandUrl(String brandUrl) {
        this.brandUrl = brandUrl;
    }

    public int getPaymentDeviceType() {
        return paymentDeviceType;
    }

    public void setPaymentDeviceType(int paymentDeviceType) {
        this.paymentDeviceType = paymentDeviceType;
    }

    public String getPaymentError() {
        return paymentError;
    }

    public void setPaymentError(String paymentError) {
        this.paymentError = paymentError;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getPaymentFlag() {
        return paymentFlag;
    }

    public void setPaymentFlag(int paymentFlag) {
        this.paymentFlag = paymentFlag;
    }

    public boolean getPaymentDone() {
        return payment_done;
    }

    public void setPaymentDone(boolean payment_done) {
        this.payment_done = payment_done;
    }

    public boolean getIsAmountUpdated() {
        return is_amount_updated;
    }

    public void setIsAmountUpdated(boolean is_amount_updated) {
        this.is_amount_updated = is_amount_updated;
    }

    /**
     * Returns the raw int stored under has_customer_vehicle rather than a boolean, and has no get
     * prefix.
     */
    public int hasVehicle() {
        return hasVehicle;
    }

    public void setHasVehicle(int hasVehicle) {
        this.hasVehicle = hasVehicle;
    }

    /**
     * Derived, not stored: true only when paymentFlag is exactly 1, so values such as 0, 2 or -1
     * all give false.
     */
    public boolean showPayment() {
        return paymentFlag == 1;
    }

    public String getVehicleUrl() {
        return vehicleUrl;
    }

    public void setVehicleUrl(String vehicleUrl) {
        this.vehicleUrl = vehicleUrl;
    }

    public String getRsaAssignTime() {
        return rsaAssignTime;
    }

    public void setRsaAssignTime(String rsaAssignTime) {
        this.rsaAssignTime = rsaAssignTime;
    }

    public String getRsaDesc() {
        return rsaDesc;
    }

    public void setRsaDesc(String rsaDesc) {
        this.rsaDesc = rsaDesc;
    }

    public boolean isSignRequired() {
        return signRequired;
    }

    public void setSignRequired(boolean signRequired) {
        this.signRequired = signRequired;
    }

    public boolean getExotelCallStatus() {
        return exotelCallStatus;
    }

    public void setExotelCallStatus(boolean exotelCallStatus) {
        this.exotelCallStatus = exotelCallStatus;
    }

    public int getActivateRapido() {
        return activateRapido;
    }

    public void setActivateRapido(int activateRapido) {
        this.activateRapido = activateRapido;
    }

    public int getActivateRapidoStatus() {
        return activateRapidoStatus;
    }

    public void setActivateRapidoStatus(int activateRapidoStatus) {
        this.activateRapidoStatus = activateRapidoStatus;
    }

    public String getQueueAssignedTime() {
        return queueAssignedTime;
    }

    public void setQueueAssignedTime(String queueAssignedTime) {
        this.queueAssignedTime = queueAssignedTime;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public int getRapidoEta() {
        return rapidoEta;
    }

    public void setRapidoEta(int rapidoEta) {
        this.rapidoEta = rapidoEta;
    }

    public int getRapidoOtp() {
        return rapidoOtp;
    }

    public void setRapidoOtp(int rapidoOtp) {
        this.rapidoOtp = rapidoOtp;
    }

    public String getRapidoTrackingUrl() {
        return rapidoTrackingUrl;
    }

    public void setRapidoTrackingUrl(String rapidoTrackingUrl) {
        this.rapidoTrackingUrl = rapidoTrackingUrl;
    }

    public String getRapidoRiderName() {
        return rapidoRiderName;
    }

    public void setRapidoRiderName(String rapidoRiderName) {
        this.rapidoRiderName = rapidoRiderName;
    }

    public String getRapidoRiderMobileNo() {
        return rapidoRiderMobileNo;
    }

    public void setRapidoRiderMobileNo(String rapidoRiderMobileNo) {
        this.rapidoRiderMobileNo = rapidoRiderMobileNo;
    }

    public String getRapidoId() {
        return rapidoId;
    }

    public void setRapidoId(String rapidoId) {
        this.rapidoId = rapidoId;
    }

    public boolean getAcceptedTask() {
        return acceptedTask;
    }

    public void setAcceptedTask(boolean acceptedTask) {
        this.acceptedTask = acceptedTask;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(int ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public int getSafeDrivingTips() {
        return safeDrivingTips;
    }

    public void setSafeDrivingTips(int safeDrivingTips) {
        this.safeDrivingTips = safeDrivingTips;
    }

    public boolean getSkipFeedback() {
        return skipFeedback;
    }

    public void setSkipFeedback(boolean skipFeedback) {
        this.skipFeedback = skipFeedback;
    }

    public boolean getSkipServiceJobs() {
        return skipServiceJobs;
    }

    public void setSkipServiceJobs(boolean skipServiceJobs) {
        this.skipServiceJobs = skipServiceJobs;
    }

    /**
     * Returns the stored list itself, which is null after a parcel round trip that carried a null
     * list.
     */
    public ArrayList<String> getFuelTypes() {
        return fuelTypes;
    }

    public void setFuelTypes(ArrayList<String> fuelTypes) {

    }

    public int getIsQueueCancelled() {
        return isQueueCancelled;
    }

    public void setIsQueueCancelled(int isQueueCancelled) {
        this.isQueueCancelled = isQueueCancelled;
    }

    public String getJobDetails() {
        return jobDetails;
    }

    public void setJobDetails(String jobDetails) {
        this.jobDetails = jobDetails;
    }

    /**
     * Despite the boolean-style name, returns the raw string stored under is_ros.
     */
    public String isRos() {
        return ros;
    }

    public void setRos(String ros) {
        this.ros = ros;
    }

    /**
     * Small record of three strings, kept in ActiveTask's vehicleDocuments list, parceled through
     * writeTypedList and rebuilt through its CREATOR.
     */
    public static class VehicleDocument implements Parcelable {

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("value")
        private String value;

        /**
         * Reads name, url and value in the order writeToParcel writes them; a failure is printed
         * and leaves the remaining strings null.
         */
        protected VehicleDocument(Parcel in) {
            try {
                name = in.readString();
                url = in.readString();
                value = in.readString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Order must match the Parcel constructor: name, then url, then value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(url);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by ActiveTask's Parcel constructor to rebuild the vehicleDocuments list.
         */
        public static final Creator<VehicleDocument> CREATOR = new Creator<VehicleDocument>() {
            @Override
            public VehicleDocument createFromParcel(Parcel in) {
                return new VehicleDocument(in);
            }

            @Override
            public VehicleDocument[] newArray(int size) {
                return new VehicleDocument[size];
            }
        };

    }

    /**
     * Pair of strings; unlike the other nested records it has a public no-arg constructor, so code
     * can create notes directly and fill them through the setters.
     */
    public static class Note implements Parcelable {

        @Expose
        @SerializedName("note")
        private String note;

        @Expose
        @SerializedName("date")
        private String date;

        public Note() {

        }

        /**
         * Reads note then date, the order writeToParcel writes them; a failure leaves the later
         * string null.
         */
        protected Note(Parcel in) {
            try {
                note = in.readString();
                date = in.readString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(note);
            dest.writeString(date);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Read side for ActiveTask's notes list, used through createTypedArrayList.
         */
        public static final Creator<Note> CREATOR = new Creator<Note>() {
            @Override
            public Note createFromParcel(Parcel in) {
                return new Note(in);
            }

            @Override
            public Note[] newArray(int size) {
                return new Note[size];
            }
        };
    }

    /**
     * The Parcel constructor is package-private, so code outside this package gets instances only
     * from Gson or from CREATOR.
     */
    public static class PromptsList implements Parcelable {

        @Expose
        @SerializedName("type")
        private int type;

        @Expose
        @SerializedName("heading")
        private String heading;

        @Expose
        @SerializedName("text")
        private String text;

        @Expose
        @SerializedName("time")
        private String time;

        /**
         * Strings parceled last with writeStringList; a null list stays null on the way back.
         */
        @Expose
        @SerializedName("data")
        private ArrayList<String> data;

        /**
         * Reads type, heading, text, time and data in write order; a failed read leaves the fields
         * after it at null or 0.
         */
        PromptsList(Parcel in) {
            try {
                type = in.readInt();
                heading = in.readString();
                text = in.readString();
                time = in.readString();
                data = in.createStringArrayList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getHeading() {
            return heading;
        }

        public void setHeading(String heading) {
            this.heading = heading;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public ArrayList<String> getData() {
            return data;
        }

        public void setData(ArrayList<String> data) {
            this.data = data;
        }

        /**
         * Order must match the constructor: the int type first, then three strings, then the
         * string list.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(heading);
            dest.writeString(text);
            dest.writeString(time);
            dest.writeStringList(data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PromptsList> CREATOR = new Creator<PromptsList>() {
            @Override
            public PromptsList createFromParcel(Parcel in) {
                return new PromptsList(in);
            }

            @Override
            public PromptsList[] newArray(int size) {
                return new PromptsList[size];
            }
        };
    }

    /**
     * Groups the lists a task stage needs and travels inside ActiveTask through writeParcelable;
     * its own parcel layout has five slots: service job list, vehicle images, inventory list, body
     * style and overlays.
     */
    public static class StageData implements Parcelable {
        @Expose
        @SerializedName("service_jobs_list")
        private ArrayList<ServiceJobList> serviceJobsList;

        /**
         * Initialised to null, the same as the field default, so a missing JSON key leaves it null
         * either way.
         */
        @Expose
        @SerializedName("vehicle_images")
        private ArrayList<VehicleImage> vehicleImagesList = null;

        @Expose
        @SerializedName("inventory_list")
        private ArrayList<InventoryList> inventoryList;

        @Expose
        @SerializedName("bodystyle")
        private String bodyStyle;

        /**
         * Declared as a List but rebuilt by createTypedArrayList, so after a parcel round trip it
         * holds an ArrayList, or null when null was written.
         */
        @Expose
        @SerializedName("overlays")
        private List<Overlay> overlays = null;

        /**
         * Reads the five slots in write order, with element types coming from the ServiceJobList,
         * VehicleImage, InventoryList and Overlay creators; a failure leaves the later slots null.
         */
        protected StageData(Parcel in) {
            try {
                serviceJobsList = in.createTypedArrayList(ServiceJobList.CREATOR);
                vehicleImagesList = in.createTypedArrayList(VehicleImage.CREATOR);
                inventoryList = in.createTypedArrayList(InventoryList.CREATOR);
                bodyStyle = in.readString();
                overlays = in.createTypedArrayList(Overlay.CREATOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ArrayList<VehicleImage> getVehicleImagesList() {
            return vehicleImagesList;
        }

        public void setVehicleImagesList(ArrayList<VehicleImage> vehicleImagesList) {
            this.vehicleImagesList = vehicleImagesList;
        }

        public ArrayList<ServiceJobList> getServiceJobsList() {
            return serviceJobsList;
        }

        public void setServiceJobsList(ArrayList<ServiceJobList> serviceJobsList) {
            this.serviceJobsList = serviceJobsList;
        }

        /**
         * The int parameter is the usual flags argument; typed lists write no class names, so the
         * reader depends on the fixed element type of each slot.
         */
        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeTypedList(serviceJobsList);
            dest.writeTypedList(vehicleImagesList);
            dest.writeTypedList(inventoryList);
            dest.writeString(bodyStyle);
            dest.writeTypedList(overlays);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public ArrayList<InventoryList> getInventoryList() {
            return inventoryList;
        }

        public void setInventoryList(ArrayList<InventoryList> inventoryList) {
            this.inventoryList = inventoryList;
        }

        public String getBodyStyle() {
            return bodyStyle;
        }

        public void setBodyStyle(String bodyStyle) {
            this.bodyStyle = bodyStyle;
        }

        /**
         * Reached through readParcelable in ActiveTask's Parcel constructor once the recorded
         * class name has been resolved.
         */
        public static final Creator<StageData> CREATOR = new Creator<StageData>() {
            @Override
            public StageData createFromParcel(Parcel in) {
                return new StageData(in);
            }

            @Override
            public StageData[] newArray(int size) {
                return new StageData[size];
            }
        };

        public List<Overlay> getOverlays() {
            return overlays;
        }

        public void setOverlays(List<Overlay> overlays) {
            this.overlays = overlays;
        }

        public static class VehicleImage implements Parcelable {

            @Expose
            @SerializedName("id")
            private int id;

            /**
             * Declared as Object, so Gson stores whatever JSON shape arrives: a string as String,
             * a number as Double, an object as a map.
             */
            @Expose
            @SerializedName("tooltip_url")
            private Object toolTipUrl;

            @Expose
            @SerializedName("model_threshold")
            private double modelThreashold;

            /**
             * Starts at 1 through the field initializer, which runs in both constructors; Gson
             * uses the public no-arg constructor, so a JSON without not_skippable leaves 1, while
             * a parcel read overwrites it with the written value.
             */
            @Expose
            @SerializedName("not_skippable")
            private int nonSkippablePhoto = 1;

            /**
             * Starts at 0 by the same route and occupies the final slot of the parcel layout.
             */
            @Expose
            @SerializedName("sanitisation_check")
            private int sanitisation_check = 0;

            @Expose
            @SerializedName("image_title")
            private String imageTitle;

            @Expose
            @SerializedName("url")
            private String url;

            private boolean isImagePath;
            private boolean isImageUploaded;
            private String imagePath;
            /**
             * Parceled with writeParcelable; a null bitmap is written as a null marker and read
             * back as null.
             */
            private Bitmap bitmap;
            private String fileName;

            @Expose
            @SerializedName("overlay_name")
            private String overlayName;

            @Expose
            @SerializedName("overlay_url")
            private Overlay.OverlayUrl overlayUrl;

            @Expose
            @SerializedName("panels_v2")
            private List<Overlay.PanelsV2> panelsV2 = null;

            @Expose
            @SerializedName("model_name")
            private String modelName;

            /**
             * Gson and callers use this constructor; it leaves the initializer values of 1 for
             * nonSkippablePhoto and 0 for sanitisation_check in place.
             */
            public VehicleImage() {

            }

            /**
             * Slots must match writeToParcel one to one; if a read fails before their slots are
             * reached, nonSkippablePhoto keeps its initial 1 and sanitisation_check its 0, while
             * the other unread fields stay null, false or 0.
             */
            public VehicleImage(Parcel in) {
                try {
                    id = in.readInt();
                    modelThreashold = in.readDouble();
                    imageTitle = in.readString();
                    url = in.readString();
                    // Length 2 must match the array written in writeToParcel; readBooleanArray
                    // throws on a different length, leaving every later field unread.
                    boolean[] booleans = new boolean[2];
                    in.readBooleanArray(booleans);
                    isImagePath = booleans[0];
                    isImageUploaded = booleans[1];
                    imagePath = in.readString();
                    // Resolves the recorded class through Bitmap's class loader; null comes back
                    // as null.
                    bitmap = in.readParcelable(Bitmap.class.getClassLoader());
                    fileName = in.readString();
                    nonSkippablePhoto = in.readInt();
                    overlayName = in.readString();
                    // Reads back the nested object written by writeParcelable, with its type
                    // resolved from the recorded class name.
                    overlayUrl = in.readParcelable(Overlay.OverlayUrl.class.getClassLoader());
                    panelsV2 = in.createTypedArrayList(Overlay.PanelsV2.CREATOR);
                    modelName = in.readString();
                    sanitisation_check = in.readInt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Order must stay in step with the Parcel constructor, ending with sanitisation_check.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeDouble(modelThreashold);
                dest.writeString(imageTitle);
                dest.writeString(url);
                // Index 0 holds isImagePath and index 1 holds isImageUploaded, the positions the
                // constructor reads them from.
                boolean[] booleans = new boolean[]{ isImagePath, isImageUploaded };
                dest.writeBooleanArray(booleans);
                dest.writeString(imagePath);
                dest.writeParcelable(bitmap, flags);
                dest.writeString(fileName);
                dest.writeInt(nonSkippablePhoto);
                dest.writeString(overlayName);
                dest.writeParcelable(overlayUrl, flags);
                dest.writeTypedList(panelsV2);
                dest.writeString(modelName);
                dest.writeInt(sanitisation_check);
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public double getModelThreashold() {
                return modelThreashold;
            }

            public void setModelThreashold(double modelThreashold) {
                this.modelThreashold = modelThreashold;
            }

            public String getImageTitle() {
                return imageTitle;
            }

            public void setImageTitle(String imageTitle) {
                this.imageTitle = imageTitle;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            /**
             * Returns the boolean flag; the path string itself comes from getImagePath.
             */
            public boolean isImagePath() {
                return isImagePath;
            }

            /**
             * The parameter named imagePath is the boolean flag, not the path string, which
             * setImagePath sets instead.
             */
            public void setIsImagePath(boolean imagePath) {
                isImagePath = imagePath;
            }

            public boolean isImageUploaded() {
                return isImageUploaded;
            }

            public void setIsImageUploaded(boolean imageUploaded) {
                isImageUploaded = imageUploaded;
            }

            public void setImagePath(String imagePath) {
                this.imagePath = imagePath;
            }

            public String getImagePath() {
                return imagePath;
            }

            public void setBitmap(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            public Bitmap getBitmap() {
                return bitmap;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public String getFileName() {
                return fileName;
            }

            public int getNonSkippablePhoto() {
                return nonSkippablePhoto;
            }

            public void setNonSkippablePhoto(int nonSkippablePhoto) {
                this.nonSkippablePhoto = nonSkippablePhoto;
            }

            public String getOverlayName() {
                return overlayName;
            }

            public void setOverlayName(String overlayName) {
                this.overlayName = overlayName;
            }

            public Overlay.OverlayUrl getOverlayUrl() {
                return overlayUrl;
            }

            public void setOverlayUrl(Overlay.OverlayUrl overlayUrl) {
                this.overlayUrl = overlayUrl;
            }

            public Object getToolTipUrl() {
                return toolTipUrl;
            }

            public void setToolTipUrl(Object toolTipUrl) {
                this.toolTipUrl = toolTipUrl;
            }

            public List<Overlay.PanelsV2> getPanelsV2() {
                return panelsV2;
            }

            public void setPanelsV2(List<Overlay.PanelsV2> panelsV2) {
                this.panelsV2 = panelsV2;
            }

            public String getModelName() {
                return modelName;
            }

            public void setModelName(String modelName) {
                this.modelName = modelName;
            }

            public int getSanitisation_check() {
                return sanitisation_check;
            }

            public void setSanitisation_check(int sanitisation_check) {
                this.sanitisation_check = sanitisation_check;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<VehicleImage> CREATOR = new Creator<VehicleImage>() {
                @Override
                public VehicleImage createFromParcel(Parcel in) {
                    return new VehicleImage(in);
                }

                @Override
                public VehicleImage[] newArray(int size) {
                    return new VehicleImage[size];
                }
            };

        }

        /**
         * Id and text pair held in StageData's inventory list; its only constructor reads from a
         * parcel.
         */
        public static class InventoryList implements Parcelable {

            @Expose
            @SerializedName("id")
            private int id;

            @Expose
            @SerializedName("inventory")
            private String inventory;

            /**
             * Reads id then inventory, matching writeToParcel; a failed read leaves inventory
             * null.
             */
            public InventoryList(Parcel in) {
                try {
                    id = in.readInt();
                    inventory = in.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Writes id then inventory, in the order the constructor reads them.
             */
            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeInt(id);
                parcel.writeString(inventory);
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getInventory() {
                return inventory;
            }

            public void setInventory(String inventory) {
                this.inventory = inventory;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Used through createTypedArrayList in StageData's Parcel constructor to rebuild the
             * inventory list.
             */
            public static final Creator<InventoryList> CREATOR = new Creator<InventoryList>() {
                @Override
                public InventoryList createFromParcel(Parcel in) {
                    return new InventoryList(in);
                }

                @Override
                public InventoryList[] newArray(int size) {
                    return new InventoryList[size];
                }
            };
        }
    }
}
