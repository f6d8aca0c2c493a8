/*
 * Sends one audio payload to a flash recognition endpoint off the main thread and hands the reply
 * to a listener. The constructor stores the params, listener, appid and secret key, and
 * doInBackground runs sendRequest on a worker thread. sendRequest builds a sorted query URL, signs
 * "POST" plus that URL, and streams either an in-memory byte array or a file as the raw body. It
 * then reads the response text. Caught failures become a result carrying the exception instead of
 * being thrown, and onPostExecute passes the text and exception to the listener on the UI thread.
 */
package com.tencent.cloud.qcloudasrsdk.filerecognize.network;

import android.os.AsyncTask;
import android.util.Log;

import com.tencent.cloud.qcloudasrsdk.filerecognize.network.utils.auth.AbsCredentialProvider;
import com.tencent.cloud.qcloudasrsdk.filerecognize.network.utils.auth.LocalCredentialProvider;
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudCommonParams;
import com.tencent.cloud.qcloudasrsdk.filerecognize.utils.AAILogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class QCloudFlashRecognizeBaseTask extends AsyncTask<String, Void, QCloudRecognizeResult> {

    private static final String TAG = QCloudFlashRecognizeBaseTask.class.getSimpleName();
    /**
     * Static, so one seed is shared by every task instance of this class.
     */
    private static int taskIdSeed =0;
    public long taskId;
    private QCloudCommonParams params;
    private QCloudFlashRecognizeTaskListener listener;
    private double requestDuration;
    private String secretKey;
    private String appid;

    public QCloudCommonParams getParams() {
        return params;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public QCloudFlashRecognizeBaseTask(QCloudCommonParams params, QCloudFlashRecognizeTaskListener listener, String appid, String secretKey) {
        this.params = params ;
        this.listener = listener;
        this.appid = appid;
        this.secretKey = secretKey;

        taskId = generateTaskId();
    }

    public long generateTaskId() {
        // The id is the seed plus the current epoch milliseconds, so with a seed of 0 a task
        // created at 1,000 ms gets id 1000.
        return taskIdSeed + System.currentTimeMillis();
    }

    /**
     * Builds host, path, appid and sorted query with no scheme, because this exact string is both
     * signed and sent. Keys {b=2, a=1} with appid 100 on the default host give
     * "asr.cloud.tencent.com/asr/flash/v1/100?a=1&b=2".
     */
    private String paramToUrlString(String host, TreeMap<String, String>  treeMap) {
        String urlPath = host + "/asr/flash/v1/";

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(urlPath);
        urlBuilder.append(this.appid).append("?");
        boolean isFirst = true;
        // TreeMap iterates in ascending key order, which keeps the signed string the same for the
        // same parameters; isFirst keeps a "&" from leading the query, and an empty map leaves the
        // URL ending in "?".
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            // String.valueOf writes a null key or value as the text "null".
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            if (!isFirst) {
                urlBuilder.append("&");
            }
            urlBuilder.append(key).append("=").append(value);
            isFirst = false;
        }
        return urlBuilder.toString();
    }

    public QCloudRecognizeResult sendRequest(QCloudCommonParams params) {
        Map thisInterfaceMap = params.thisInterfaceParams();

        String filePath = "";
        File file = null;
        byte[] bytes = null;
        // PATH and DATA are taken out of the map so that neither ends up in the signed query
        // string.
        if (thisInterfaceMap.containsKey("PATH")){
            filePath = thisInterfaceMap.get("PATH").toString();
            thisInterfaceMap.remove("PATH");
        }
        if (thisInterfaceMap.containsKey("DATA")){
            bytes = (byte[])thisInterfaceMap.get("DATA");
            thisInterfaceMap.remove("DATA");
        }

        // secretid is added before the URL is built, so it is sorted into the query and covered by
        // the signature.
        thisInterfaceMap.put("secretid", params.getSecretId());

        String urlString = paramToUrlString(params.getHost(), new TreeMap<String, String>(thisInterfaceMap));

        // 计算签名
        AbsCredentialProvider absCredentialProvider = new LocalCredentialProvider(secretKey);
        // The signature covers the method plus host, path and query without the scheme; serverUrl
        // reuses urlString unchanged, so any edit to the URL after this point would no longer
        // match the signature.
        String sign = absCredentialProvider.getAudioRecognizeSign("POST" + urlString);

        //计算文件大小
        long fileSize = 0;
        // An in-memory DATA array takes priority over PATH. A missing file leaves fileSize at 0
        // and only logs here; the later FileInputStream then throws, and the caller gets an
        // exception result.
        if (null != bytes) {
            fileSize = bytes.length;
        }else {
            file = new File(filePath);
            if (file.exists() && file.isFile()) {
                fileSize = file.length();
            }else{
                AAILogger.e(TAG, filePath + ": file doesn't exist or is not a file");
            }
        }

        // 组装request Header
        Map<String, String> requestHeaders = new TreeMap<String, String>();
        requestHeaders.put("Host", params.getHost());
        requestHeaders.put("Content-Type", "application/octet-stream");
        requestHeaders.put("Authorization", sign);
        // Content-Length is taken from the same source that is written below, so the declared
        // length matches the body.
        requestHeaders.put("Content-Length", String.valueOf(fileSize));
        // The X-TC-Token header is sent only when a token is set.
        if (params.getToken() != null) {
            requestHeaders.put("X-TC-Token", params.getToken());
        }
        String serverUrl = "https://" + urlString;

        HttpURLConnection conn = null;
        StringBuilder sbResult = new StringBuilder();
        double requestStart = System.currentTimeMillis();
        try {
            /* 创建 HttpURLConnection 对象*/
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setConnectTimeout(params.getConnectTimeout());/*设置连接超时时间，单位：ms*/
            conn.setReadTimeout(params.getReadTimeout());/* 设置从主机读取数据超时（单位：ms）*/


            /* 设置 http 参数 */
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue() + "");
            }
            // Set after the header loop, so it replaces any User-Agent entry that came from
            // requestHeaders.
            conn.setRequestProperty("User-Agent", "Android-sdk-v3.1.32");


            /* 构造数据 */
            OutputStream out = conn.getOutputStream();
            if (null != bytes){
                out.write(bytes);
                out.flush();
            }else {
                DataOutputStream ds = new DataOutputStream(out);
                /* the file stream is closed even when the transfer fails */
                try (FileInputStream fStream = new FileInputStream(file)) {
                    /* 设置每次写入 1024 bytes */
                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];

                    /* 从文件读取数据到缓冲区*/
                    int length = -1;
                    /* 将资源数据写入到 DataOutputStream 中 */
                    while ((length = fStream.read(buffer)) != -1) {
                        ds.write(buffer, 0, length);
                    }
                }
                ds.flush();
            }

            // For an HTTP error status, HttpURLConnection throws from getInputStream, so the reply
            // is not read here and the catch block returns an exception result. Response lines are
            // joined without their line breaks.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String s;
            while ((s = br.readLine()) != null) {
                sbResult.append(s);
            }

            // Measured only on success, from just before the connection opens until the full
            // response has been read.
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
            // Runs on both paths so the connection is released whether the request succeeded or
            // failed.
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

        // Runs on the UI thread. sendRequest sets only the text on success and only the exception
        // on a caught failure, so the listener has to check both.
        if (null != listener) {
            listener.recognizeResult(qCloudRecognizeResult.getResult(), qCloudRecognizeResult.getException());
        }
    }
}
