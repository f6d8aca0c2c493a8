/*
 * Posts a JSON request to a recognition API with a signed Authorization header on a background
 * thread, then reports the outcome. doInBackground calls sendRequest, which serializes the
 * interface params into the body and signs using the Host and Content-Type headers together with
 * the params and secret key. It then adds the common authentication params and the signature as
 * headers, posts to the host root and joins the response lines. onPostExecute passes the task
 * itself along with the text or exception, so the listener can read taskId or getRequestDuration
 * from it.
 */
package com.tencent.cloud.qcloudasrsdk.filerecognize.network;

import android.os.AsyncTask;
import android.util.Log;

import com.tencent.cloud.qcloudasrsdk.filerecognize.network.utils.QCloudSignUtil;
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudCommonParams;
import com.tencent.cloud.qcloudasrsdk.filerecognize.utils.AAILogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class QCloudRecognizeBaseAsyncTask extends AsyncTask<String, Void, QCloudRecognizeResult> {

    private static final String TAG = QCloudRecognizeBaseAsyncTask.class.getSimpleName();
    /**
     * Static, so one seed is shared by every task instance of this class; each id is this seed
     * plus the creation time in milliseconds.
     */
    private static int taskIdSeed =0;
    public long taskId;
    private QCloudCommonParams params;
    private QCloudRecognizeBaseAsyncTaskListener listener;
    /**
     * Written only after a successful response; after a failure it keeps its previous value, 0.0
     * for a new task.
     */
    private double requestDuration;
    private String secretKey;

    public QCloudCommonParams getParams() {
        return params;
    }

    public long getTaskId() {
        return taskId;
    }

    public double getRequestDuration() {
        return requestDuration;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public QCloudRecognizeBaseAsyncTask(QCloudCommonParams params, QCloudRecognizeBaseAsyncTaskListener listener, String secretKey) {
        this.params = params ;
        this.listener = listener;
        this.secretKey = secretKey;
        taskId = generateTaskId();
    }

    public long generateTaskId() {
        return taskIdSeed + System.currentTimeMillis();
    }

    public QCloudRecognizeResult sendRequest(QCloudCommonParams params) {
        AAILogger.d(TAG, "sendRequest thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        Map thisInterfaceMap = params.thisInterfaceParams();
        Map commonInterfaceMap = params.commonParamsForV3Authentication();

        // Only the interface params go into the body; the common params travel as headers.
        String bodyJsonString = QCloudSignUtil.jsonString(thisInterfaceMap);

        /*创建headers*/
        TreeMap<String, String> requestHeaders = new TreeMap<String, String>();
        requestHeaders.put("Host", params.getHost());
        requestHeaders.put("Content-Type", "application/json; charset=utf-8");

        // 计算签名
        String sign = QCloudSignUtil.sign(requestHeaders, params, secretKey);

        //创建headers
        requestHeaders.putAll(commonInterfaceMap);
        requestHeaders.put("Authorization", sign);

        // The request goes to the root path of the host; the body and headers, not the URL,
        // identify the call.
        String serverUrl = "https://" + params.getHost();

        HttpURLConnection conn = null;
        StringBuilder sbResult = new StringBuilder();
        double requestStart = System.currentTimeMillis();
        try {
            /* 创建 HttpURLConnection 对象*/
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();

            /* 设置 http 参数 */
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue() + "");
            }

            /* 构造数据 */
            OutputStream out = conn.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android and so matches
            // the declared Content-Type.
            out.write(bodyJsonString.getBytes());
            out.flush();

            // An HTTP error status makes getInputStream throw, so that request ends in the catch
            // block instead of being read here.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String s;
            while ((s = br.readLine()) != null) {
                sbResult.append(s);
            }

            requestDuration = System.currentTimeMillis() - requestStart;
            QCloudRecognizeResult cloudRecognizeResult = new QCloudRecognizeResult();
            cloudRecognizeResult.setResult(sbResult.toString());
            return cloudRecognizeResult;

        } catch (Exception e) {
            AAILogger.e(TAG, "error: " + Log.getStackTraceString(e));
            QCloudRecognizeResult cloudRecognizeResult = new QCloudRecognizeResult();
            cloudRecognizeResult.setException(e);
            return cloudRecognizeResult;
        } finally {
            // Runs on both paths so the connection is released after every request.
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
            AAILogger.d(TAG, "sendRequest finally thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        }
    }

    @Override
    protected void onCancelled(QCloudRecognizeResult qCloudRecognizeResult) {
        super.onCancelled(qCloudRecognizeResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected QCloudRecognizeResult doInBackground(String... strings) {
        return sendRequest(this.params);
    }

    @Override
    protected void onPostExecute(QCloudRecognizeResult qCloudRecognizeResult) {
        super.onPostExecute(qCloudRecognizeResult);

        if (null != listener) {
            // Passes the task itself so a listener serving several tasks can tell which one
            // finished.
            listener.recognizeResult(this, qCloudRecognizeResult.getResult(), qCloudRecognizeResult.getException());
        }
    }
}
