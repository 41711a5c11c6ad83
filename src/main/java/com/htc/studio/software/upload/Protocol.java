/*
 * Shared constants for the message exchange between the upload service and its clients: Message
 * what codes, Bundle and Intent keys, upload status values, storage type ids, error codes and
 * OAuth scope strings. Two helpers turn messages and statuses into log text, and isValidTransition
 * states which status changes are allowed. The token providers read the scopes and keys here and
 * return the storage ids from type().
 */
package com.htc.studio.software.upload;

import android.os.Message;

/**
 * You can find all possible interactions of communication between upload and
 * client
 */
public class Protocol {
    // Shared check with service pref
    public static final String SHARED_PREF = "com.htc.studio.software.upload.service.pref";

    // Message below
    public static final int UPLOAD_START = 0x1;
    /**
     * showMessage labels codes 0x1 to 0x4 as service-bound and prints arg1 and arg2 for the three
     * upload commands.
     */
    public static final int UPLOAD_PAUSE = 0x2;
    public static final int UPLOAD_CANCEL = 0x3;
    public static final int NEW_TOKEN = 0x4;

    /**
     * showMessage labels codes from 0x5 on as client-bound.
     */
    public static final int UPLOAD_PROGRESS = 0x5;
    public static final int UPLOAD_STATUS = 0x6;
    // extra: url
    public static final int UPLOAD_URL = 0x7;
    /**
     * showMessage has no case for this code, so it is printed as UNKNOW: 8.
     */
    public static final int UPLOAD_EXTRA_INFO = 0x8;
    public static final int TOKEN_FAILED = 0x9;
    public static final int TOKEN_UPDATE_FAILED = 0xa;
    public static final int TOKEN_UPDATE_SUCCESS = 0xb;

    /**
     * Extra keys; GDriveTokenProvider sends its reply Messenger and requested scope under the
     * first two and reads the token, scope and account back from a reply Bundle.
     */
    public static final String TOKEN_MESSENGER = "token-messenger";
    public static final String TOKEN_SCOPE = "token-scope";
    public static final String TOKEN_STRING = "token-string";
    public static final String TOKEN_RENEW = "token-renew";
    public static final String ACCOUNT_STRING = "account-string";
    public static final String TOKEN_INTENT = "token-intent";

    // Upload status
    public static final int STATUS_CANCEL = 0x0;
    /**
     * Statuses run from 0 to 4; isValidTransition decides which of them may follow which.
     */
    public static final int STATUS_READY = 0x1;
    public static final int STATUS_WAITING = 0x2;
    public static final int STATUS_UPLOADING = 0x3;
    public static final int STATUS_COMPLETED = 0x4;

    // Return message
    public static final String RETURN_STATE = "RETURN_STATE";
    public static final String RETURN_AUTH_CODE = "RETURN_AUTH_CODE";

    // Storage
    public static final int FACTORY_TEST = 0;
    /**
     * Returned by TokenProvider.type(): HtcTokenProvider gives FACTORY_HTC and GDriveTokenProvider
     * gives FACTORY_GDRIVE.
     */
    public static final int FACTORY_HTC = 1;
    public static final int FACTORY_S3 = 2;
    public static final int FACTORY_GDRIVE = 3;
    public static final int FACTORY_VDISK = 4;
    public static final int FACTORY_DROPBOX = 5;
    public static final String KEY_STORAGE_NAME = "storage-name";
    public static final String KEY_STORAGE_BUCKET = "storage-bucket";
    public static final String KEY_STORAGE_PATH = "storage-path";
    public static final String KEY_FILE_XID = "file-xid";
    public static final String KEY_ERROR_MESSAGE = "error-message";

    // Access Info
    public static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    public static final String ACCESS_ACCOUNT_NAME = "ACCES_ACCOUNT";
    public static final String SERVER_URL = "SERVER_URL";

    // Server sign-in information
    public static final String SERVER_APP_KEY = "SERVER_APP_KEY";
    public static final String SERVER_APP_SECRET = "SERVER_APP_SECRET";

    /**
     * Device scope; GDriveTokenProvider asks for it after invalidateToken and treats a reply
     * carrying exactly this string specially.
     */
    public static final String SCOPE_DEVICE = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/drive";
    /**
     * A server scope is built as prefix, client id, suffix; SCOPE_SERVER fixes the client id at
     * compile time, while GDriveTokenProvider.newServerToken inserts a caller's app key.
     */
    public static final String SCOPE_SERVER_PREV = "oauth2:server:client_id:";
    public static final String SCOPE_SERVER_POST = ":api_scope:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/drive";
    public static final String SCOPE_SERVER = SCOPE_SERVER_PREV
            + "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
            + SCOPE_SERVER_POST;

    /**
     * Error report with a numeric code and text; used and limit are not set by the constructor and
     * stay null until assigned.
     */
    public static class GeneralError {
        public static final String MESSAGE_CANCEL_UPLOAD = "Uploading cancelled.";
        public static final int CODE_SUCCESS = 100;
        public static final int CODE_CANCEL_UPLOAD = 10001;
        public static final int CODE_STORAGE_LIMITED_ERROR = 20001;
        public static final int CODE_GENERAL_ERROR = 40001;
        public static final int CODE_GET_SERVER_INFO_ERROR = 50001;
        public static final int CODE_UPLOAD_FILES_ERROR = 50002;
        public static final int CODE_UPLOAD_ACK_ERROR = 50003;
        public static final int CODE_MEDIA_COMPOSE_ERROR = 50004;
        public String message;
        public Integer code;
        public Long used;
        public Long limit;

        public GeneralError(int code, String message) {
            this.code = code;
            // A null message becomes Unknown error, so message is non-null right after
            // construction.
            if (message == null) {
                this.message = "Unknown error";
            } else {
                this.message = message;
            }
        }
    }

    // Allowed status changes, keyed by the previous status
    public static boolean isValidTransition(int prev, int next) {
        // Every status may stay as it is. Example: WAITING to UPLOADING is true, but READY to
        // UPLOADING is false because READY may only reach CANCEL or WAITING. CANCEL and COMPLETED
        // accept only themselves, and an unknown prev falls out of the switch and gives false.
        switch (prev) {
        case STATUS_CANCEL:
            switch (next) {
            case STATUS_CANCEL:
                return true;
            }
            return false;
        case STATUS_READY:
            switch (next) {
            case STATUS_CANCEL:
            case STATUS_READY:
            case STATUS_WAITING:
                return true;
            }
            return false;
        case STATUS_WAITING:
            switch (next) {
            case STATUS_CANCEL:
            case STATUS_READY:
            case STATUS_WAITING:
            case STATUS_UPLOADING:
                return true;
            }
            return false;
        case STATUS_UPLOADING:
            switch (next) {
            case STATUS_CANCEL:
            case STATUS_READY:
            case STATUS_UPLOADING:
            case STATUS_COMPLETED:
                return true;
            }
            return false;
        case STATUS_COMPLETED:
            switch (next) {
            case STATUS_COMPLETED:
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Builds one line of log text for a message, prefixed with service or client by direction.
     * getData creates an empty Bundle when none is attached, so a missing token or url is appended
     * as null.
     */
    public static String showMessage(Message msg) {
        StringBuilder sb = new StringBuilder();
        String token;
        switch (msg.what) {
        case NEW_TOKEN:
            token = msg.getData().getString(TOKEN_STRING);
            sb.append("service: NEW_TOKEN: ").append(msg.arg1).append(" ").append(token);
            break;
        case UPLOAD_START:
            sb.append("service: UPLOAD_START: ").append(msg.arg1).append(":").append(msg.arg2);
            break;
        case UPLOAD_PAUSE:
            sb.append("service: UPLOAD_PAUSE: ").append(msg.arg1).append(":").append(msg.arg2);
            break;
        case UPLOAD_CANCEL:
            sb.append("service: UPLOAD_CANCEL: ").append(msg.arg1).append(":").append(msg.arg2);
            break;
        case UPLOAD_PROGRESS:
            sb.append("client: UPLOAD_PROGRESS: ").append(msg.arg1);
            break;
        case UPLOAD_STATUS:
            sb.append("client: UPLOAD_STATUS: ").append(msg.arg1);
            break;
        case UPLOAD_URL:
            // The url key is a literal here, not one of the constants above.
            sb.append("client: UPLOAD_URL: ").append(msg.getData().getString("url"));
            break;
        case TOKEN_UPDATE_FAILED:
            sb.append("client: TOKEN_UPDATE_FAILED");
            break;
        case TOKEN_UPDATE_SUCCESS:
            sb.append("client: TOKEN_UPDATE_SUCCESS");
            break;
        case TOKEN_FAILED:
            sb.append("client: TOKEN_FAILED");
            break;
        default:
            // Any code without a case, including UPLOAD_EXTRA_INFO and values outside 1 to 11,
            // prints as UNKNOW followed by its number.
            sb.append("UNKNOW: ").append(msg.what);
            break;
        }
        return sb.toString();
    }

    /**
     * Maps a status value to its lowercase name; any value outside 0 to 4 gives unknow status.
     * Example: 3 gives uploading.
     */
    public static String statusText(final int prev) {
        String str = "unknow status";
        switch (prev) {
        case STATUS_CANCEL:
            str = "cancel";
            break;
        case STATUS_READY:
            str = "ready";
            break;
        case STATUS_WAITING:
            str = "waiting";
            break;
        case STATUS_UPLOADING:
            str = "uploading";
            break;
        case STATUS_COMPLETED:
            str = "completed";
            break;
        }
        return str;
    }
}
