/*
 * Uploads stored error records to a web service in the background. trigger starts one thread that
 * reads ErrorBO's list every 5 seconds, sends each record through uploadLog, and removes the
 * records the server answered with retflag "0". Each upload maps an ErrorVO onto a ReqHead and a
 * LogReqBody, serializes them into a head/body JSON object, and posts it with doIPO, which returns
 * the raw reply text. The thread, held in errThread, keeps looping until the stored list is empty.
 */
package com.chinamobile.app.lib.log;

import com.chinamobile.app.lib.common.data.ErrorVO;
import com.chinamobile.app.lib.common.inter.BaseController;
import com.chinamobile.app.lib.common.util.DeviceIDUtil;
import com.chinamobile.app.lib.log.data.LogReqBody;
import com.chinamobile.app.lib.log.data.ReqHead;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogProcessor {

    private final static String METHOD_POST = "POST";

    private static BaseController app;

    /**
     * The instance is created eagerly, so getInstance's null check only matters if this field is
     * cleared.
     */
    static LogProcessor logger = new LogProcessor();

    public static LogProcessor getInstance() {
        if (logger == null) {
            logger = new LogProcessor();
        }
        return logger;
    }

    Thread errThread = null;

    public String uploadLog(ErrorVO err, int timeout) {
        // BaseController.apParamsMap supplies the access controller name and the AP MAC for the
        // body.
        return wsmpUploadLog(BaseController.apParamsMap, err, timeout);
    }

    private String wsmpUploadLog(HashMap<String, String> params, ErrorVO err, int timeout) {
        ReqHead head = new ReqHead();
        head.action = "addPinganResultInfo";
        head.vnoCode = BaseController.vnocode;
        LogReqBody body = new LogReqBody();
        body.custCode = err.custCode;
        // Numbers are sent as text: errorAction 3 becomes opType "3", and createAt becomes its
        // epoch milliseconds as a decimal string.
        body.opType = String.valueOf(err.errorAction);
        body.resultCode = String.valueOf(err.errorCode);
        body.resultInfo = err.reason;
        body.req_date = String.valueOf(err.createAt.getTime());
        // The body's wlanapmac is read from the map key "apmac", not "wlanapmac".
        body.wlanacname = params.get("wlanacname");
        body.wlanapmac = params.get("apmac");
        body.mac = DeviceIDUtil.getLocalMacAddress(BaseController.sContext);
        return uploadLog(head, body, timeout);
    }

    public String uploadLog(ReqHead head, LogReqBody body, int timeout) {
        String paramStr = "";
        try {
            // This builds {"head":{...},"body":{...}}. org.json leaves out any key whose value is
            // null, and if building fails, paramStr stays empty and an empty body is posted.
            JSONObject head_val = new JSONObject();
            head_val.put("action", head.action);
            head_val.put("vnoCode", head.vnoCode);
            JSONObject body_val = new JSONObject();
            body_val.put("custCode", body.custCode);
            body_val.put("opType", body.opType);
            body_val.put("resultCode", body.resultCode);
            body_val.put("resultInfo", body.resultInfo);
            body_val.put("wlanacname", body.wlanacname);
            body_val.put("wlanapmac", body.wlanapmac);
            body_val.put("mac", body.mac);
            body_val.put("req_date", body.req_date);
            JSONObject param = new JSONObject();
            param.put("head", head_val);
            param.put("body", body_val);
            paramStr = param.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        String result = doIPO(BaseController.wsmpurl, paramStr, timeout);
        // "999" is returned when the reply is empty, is not JSON, or lacks head.retflag; only "0"
        // makes the uploader delete a record.
        String retFlag = "999";
        try {
            JSONObject resultJson = new JSONObject(result);
            retFlag = resultJson.getJSONObject("head").getString("retflag");
            resultJson.getJSONObject("head").getString("reason");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return retFlag;
    }

    public String doIPO(String urlstr, String params, int timeout) {
        String result = "";
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlstr);
            connection = (HttpURLConnection)url.openConnection();
            // A timeout of zero or less falls back to 15000 ms, applied separately to connecting
            // and to each read.
            connection.setConnectTimeout(timeout > 0 ? timeout : 15000);
            connection.setReadTimeout(timeout > 0 ? timeout : 15000);
            connection.setRequestMethod(METHOD_POST);
            connection.setDoOutput(true);
            connection.connect();
            OutputStream os = connection.getOutputStream();
            // The request is written in the platform default charset, and no Content-Type header
            // is set.
            os.write(params.getBytes());
            os.flush();
            os.close();

            InputStream is = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();

            // Lines are joined with their line breaks dropped. Any exception leaves result as
            // whatever was read so far, usually empty.
            while (line != null) {
                result += line;
                line = br.readLine();
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (ProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;

    }

    // ***********************日志上传

    public synchronized Runnable trigger() {
        // Starts the upload thread unless one is still running; a finished thread is replaced.
        if (errThread == null || !errThread.isAlive()) {
            // The method is synchronized so two callers cannot both see no live thread and each
            // start an uploader.
            errThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // The 5 second pause comes before each pass, so a newly added record
                            // is first sent about 5 seconds later, and failed records are retried
                            // on every pass.
                            Thread.sleep(5000);
                        }
                        catch (InterruptedException e1) {
                            // An interrupt is only printed and the loop goes on, so the thread
                            // stops only through the empty-list return.
                            e1.printStackTrace();
                        }
                        try {

                            ArrayList<ErrorVO> errs = ErrorBO.listBO();
                            ArrayList<ErrorVO> deletedErrs = new ArrayList<ErrorVO>();
                            if (errs != null && errs.size() > 0) {

                                for (ErrorVO err : errs) {
                                    // Records are sent one at a time, each with a 5000 ms timeout.
                                    String retFlag = getInstance().uploadLog(err, 5000);
                                    if ("0".equals(retFlag)) {
                                        deletedErrs.add(err);
                                    }
                                }
                                // Only records the server accepted with "0" are removed; the rest,
                                // and errors added during the upload, stay for the next pass.
                                ErrorBO.remove(deletedErrs);
                            }
                            else {
                                // The thread ends once the stored list is null or empty; the next
                                // recorded error starts a new one.
                                return;
                            }
                        }
                        catch (Exception e) {
                            // Any failure during a pass is printed, and the loop tries again after
                            // the next pause.
                            e.printStackTrace();
                        }
                    }
                }
            });
            errThread.start();
        }
        return errThread;
    }

}
