package com.draleren.ambassador.constants;

/**
 * The backend's endpoints. Their host comes from one setting, the system property
 * "ambassador.server" (e.g. http://localhost:8090): runs and tests point it at the
 * stand-in backend; the websocket URL comes from the same setting.
 */
public class Urls {

    private static final String SERVER = System.getProperty("ambassador.server");
    public static final String BASE_URL = SERVER != null ? SERVER + "/" : "https://m-beta.valet-service.example/";
    public static final String IP_ADDRESS = SERVER != null ? SERVER.replaceFirst("^http", "ws") + "/prod" : "wss://socket.example/prod";

    public static final String REQUEST_PROFILE = BASE_URL + "ambassador/profile/%s";
    public static final String REQUEST_SHIFT = BASE_URL + "ambassador/shift";
    public static final String BIRTHDAY_UPDATE = BASE_URL + "ambassador/birthday";
    public static final String NEXTDAY_ATTENDANCE = BASE_URL + "ambassador/next_day_attendance";
    public static final String REQUEST_ATTENDANCE = BASE_URL + "ambassador/attendance";
    public static final String REQUEST_UPDATE_DEVICE = BASE_URL + "ambassador/device";
    public static final String REQUEST_FORGOT_PASSWORD = BASE_URL + "ambassador/forgot_password";
    public static final String REQUEST_FREE_ASP = BASE_URL + "ambassador/free_asp";
    public static final String REQUEST_POSITION = BASE_URL + "ambassador/position";
    public static final String REQUEST_DELETE_REFRESH = BASE_URL + "ambassador/refresh/%s";
    public static final String TEMPERATURE_UNIT = BASE_URL + "ambassador/temperature/%s";
    public static final String FACEDETECTION = BASE_URL + "ambassador/face_detection?amb_id=%s&source=%s&target=%s&bucket=%s&threshold=%s";
    public static final String REQUEST_GET_LANG = BASE_URL + "ambassador/languages";
    public static final String REQUEST_SET_LANG = BASE_URL + "ambassador/language";
    public static final String REQUEST_TRAINING_STATUS = BASE_URL + "ambassador/training_status";
    public static final String VACCINATION_STATUS = BASE_URL + "ambassador/vaccination";
    public static final String REQUEST_AUDIT = BASE_URL + "ambassador/audit";
    public static final String REQUEST_NEWS = BASE_URL + "ambassador/news/%s";
    public static final String REQUEST_CHANGE_ADDRESS = BASE_URL + "ambassador/address";
    public static final String REQUEST_VERIFY_ADDRESS = BASE_URL + "ambassador/address/verify";
    public static final String REQUEST_GOALS = BASE_URL + "ambassador/goals/%s";
    public static final String REQUEST_PAYOUT = BASE_URL + "ambassador/payout/%s";
    public static final String REQUEST_REPORT = BASE_URL + "ambassador/report";
    public static final String REQUEST_SALARY_REPORT = BASE_URL + "ambassador/salary_report";
    public static final String PAYMENT_CYCLE = BASE_URL + "ambassador/payment_cycle";
    public static final String ON_TIME_PERFORMANCE_URL = BASE_URL + "ambassador/on_time_performance?month=%s&year=%s&amb_id=%s";
    public static final String TASK_HISTORY_MAP_URL = BASE_URL + "ambassador/task_history_map?amb_id=%s&queue_id=%s&queue_state=%s";
    public static final String REQUEST_CUSTOMER_CASH_REPORT = BASE_URL + "ambassador/customer_cash/%s";
    public static final String REQUEST_CUSTOMER_CASH_CHALLAN_UPLOAD = BASE_URL + "ambassador/customer_cash/challan";
    public static final String REQUEST_PENDING_CASH_APPROVAL_NOTIFY = BASE_URL + "ambassador/customer_cash/notify";
    public static final String REQUEST_BANKS_LIST = BASE_URL + "ambassador/banks/%s";
    public static final String SPEED_LIMIT_URL = BASE_URL + "ambassador/speed_limit";
    public static final String SAFE_DRIVING_URL = BASE_URL + "safe_driving/%s_%s.json";
    public static final String FILEUPLOAD = BASE_URL + "file/upload";

    public static final String REQUEST_NEXT_STAGE = BASE_URL + "task/next_stage";
    public static final String REQUEST_GENERATE_NEW_TICKET = BASE_URL + "task/ticket";
    public static final String REQUEST_AMOUNT_LIST = BASE_URL + "task/ticket_amounts?country_id=%s&ticket_id=%s";
    public static final String REQUEST_CONFIRM_OTP = BASE_URL + "task/confirm_otp?queue_id=%s&otp=%s";
    public static final String REQUEST_RESEND_OTP_CUSTOMER = BASE_URL + "task/otp_customer";
    public static final String REQUEST_OTP_SVC = BASE_URL + "task/otp_svc";
    public static final String REQUEST_RESEND_OTP_SVC = BASE_URL + "task/otp_svc_resend";
    public static final String INSPECTION_PUSH_TO_SQS = BASE_URL + "task/inspection_push";
    public static final String REQUEST_EXOTEL_CALL = BASE_URL + "call/masked";
    public static final String CAN_CALL_CONFIRMATION_URL = BASE_URL + "call/can_call/%s";

    public static final String CREATE_SESSION_TOKEN = BASE_URL + "maps/session_token/%s";
    public static final String GOOGLE_LOCATION_PLACES = BASE_URL + "maps/places";
    public static final String GOOGLE_LOCATION_GEOCODE = BASE_URL + "maps/geocode";
    public static final String GOOGLE_LOCATION_GEOCODE_DETAILS = BASE_URL + "maps/geocode_details";
    public static final String GEOFENCE = BASE_URL + "maps/geofence";
}
