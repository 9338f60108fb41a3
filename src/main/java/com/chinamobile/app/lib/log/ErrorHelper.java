package com.chinamobile.app.lib.log;

import com.chinamobile.app.lib.common.data.ErrorVO;
import com.chinamobile.app.lib.common.util.WifiException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Date;

/**
 * Builds error records, assigns a code from the exception type, and persists them through ErrorBO.
 */
public class ErrorHelper {

    /**
     * The stored record takes reason from the exception message, which may be null, and osType and
     * sdkVersion from ErrorVO's defaults.
     */
    public static ErrorVO addErrorCode(Exception e, int errorAction, String custCode, InputStream is, OutputStream os) {
        ErrorVO err = new ErrorVO();
        err.errorAction = errorAction;
        err.reason = e.getMessage();
        err.createAt = new Date();
        err.custCode = custCode;
        // The code is set before addOne, so the stored record already carries it.
        setErrorCode(e, is, os, err);
        ErrorBO.addOne(err);
        return err;
    }

    private static void setErrorCode(Exception e, InputStream is, OutputStream os, ErrorVO err) {
        // None of these exception types extends another, so the order of the checks does not
        // change the result. Any other type gets 888.
        if (e instanceof SocketTimeoutException) {
            // No stream yet: the connect timed out; otherwise the reply did not come in time.
            if (is == null && os == null) {
                err.errorCode = "810";
            } else {
                err.errorCode = "811";
            }
        } else if (e instanceof ConnectException) {
            err.errorCode = "802";
        } else if (e instanceof WifiException) {
            err.errorCode = "800";
        } else if (e instanceof MalformedURLException) {
            err.errorCode = "806";
        } else {
            err.errorCode = "888";
        }
    }

    /**
     * Builds a record without storing it; compare addPlatBackErrorCode, which stores the same
     * fields.
     */
    public static ErrorVO createError(int errorAction, String errorCode, String reason, String custCode) {
        ErrorVO err = new ErrorVO();
        err.errorAction = errorAction;
        err.reason = reason;
        err.createAt = new Date();
        err.custCode = custCode;
        err.errorCode = errorCode;
        // These repeat ErrorVO's defaults. Keep both in step if the version string changes.
        err.osType = "0";
        err.sdkVersion = "and_metting_sdk_v1.0.4";
        return err;
    }

    public static void addPlatBackErrorCode(int errorAction, String errorCode, String reason, String custCode) {
        ErrorVO err = new ErrorVO();
        err.errorAction = errorAction;
        err.reason = reason;
        err.createAt = new Date();
        err.custCode = custCode;
        err.errorCode = errorCode;
        err.osType = "0";
        err.sdkVersion = "and_metting_sdk_v1.0.4";
        ErrorBO.addOne(err);
    }

    /**
     * Stores the record as given and fills in nothing.
     */
    public static void addPlatBackErrorCode(ErrorVO err) {
        ErrorBO.addOne(err);
    }
}
