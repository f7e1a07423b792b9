/*
 * Holds the result of one numbered call (its id, a status code and text data), and toString
 * renders it as a javascript: URL that passes all three to nativeApp.callback. Status starts as
 * ERROR, so success must be set explicitly with setStatus(DONE).
 */
package cz.cybenex.reader.android.online;

public class CybenexCallResponse {

    /**
     * Top-level status and event codes; values 9 through 11 are not defined, so PROGRESS is 12.
     */
    public static final int DONE = 0;
    public static final int ERROR = 1;
    public static final int NETWORK = 2;
    public static final int NOTIFICATION = 3;
    public static final int RESIZE = 4;
    public static final int APPSTATUS = 5;
    public static final int DEVICEIDREGISTERED = 6;
    public static final int MEMORYWARNING = 7;
    public static final int GOBACK = 8;
    public static final int PROGRESS = 12;
    
    public static final int APPSTATUS_MOVEDTOFOREGROUND = 0;
    public static final int APPSTATUS_MOVEDTOBACKGROUND = 1;

    /**
     * Error codes that setErrorCode writes into data as text, e.g. ERROR_OUT_OF_SPACE becomes "1".
     */
    public static final int ERROR_GENERAL_ERROR = 0;
    public static final int ERROR_OUT_OF_SPACE = 1;
    public static final int ERROR_FILE_NOT_FOUND = 2;
    public static final int ERROR_OUT_OF_MEMORY = 3;
    public static final int ERROR_UNKNOWN_OPERATION = 4;

    protected int id;
    protected String data;
    /**
     * Stays ERROR unless setStatus changes it.
     */
    protected int status = ERROR;

    public CybenexCallResponse(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Stores the error code as text in data and leaves status unchanged.
     */
    public void setErrorCode(int errorCode) {
        data = String.valueOf(errorCode);
    }

    @Override
    public String toString() {
        // Data sits inside single quotes, so it goes through Utils.escapeData first; id 5 and
        // status 0 give javascript:nativeApp.callback(5,0,'<escaped data>');
        return "javascript:nativeApp.callback(" + getId() + ","
                + getStatus() + ",'" + Utils.escapeData(getData()) + "');";
    }
}
