/*
 * Runs the flash recognition task and the V3 task under Robolectric against a local HTTPS stub
 * service built with sid and skey. Each test builds parameters that point at the stub and runs the
 * task as an AsyncTask. It then drains the main looper so the listener fires, and checks what the
 * listener captured.
 */
package com.tencent.cloud.qcloudasrsdk.filerecognize.network;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudCommonParams;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.asr.AsrServiceStub;

@RunWith(RobolectricTestRunner.class)
public class RecognizeTasksTest {

    private final AsrServiceStub service = new AsrServiceStub("sid", "skey");
    private SSLSocketFactory previousFactory;

    @Before
    public void startService() throws IOException {
        service.start();
        // HttpsURLConnection's default socket factory is process-wide, so it is swapped for the
        // stub's and restored after each test.
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(service.clientSocketFactory());
    }

    @After
    public void stopService() throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        service.close();
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
     * missing value.
     */
    private QCloudCommonParams params(Object... keysAndValues) {
        QCloudCommonParams params = new QCloudCommonParams();
        params.setHost(service.host());
        params.setSecretId("sid");
        params.setConnectTimeout(5000);
        params.setReadTimeout(5000);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.setInterfaceParam((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Runs the task as an app does and returns what its listener received. */
    private static Object[] run(AsyncTask<String, Void, QCloudRecognizeResult> task, Object[] received)
            throws Exception {
        task.execute();
        // get waits up to 10 seconds for the background work. Idling the main looper then runs the
        // delivery to the listener; without it the array would still hold nulls.
        task.get(10, SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    private Object[] flash(QCloudCommonParams params, String secretKey) throws Exception {
        // Slot 0 takes the result text and slot 1 the exception.
        Object[] received = new Object[2];
        return run(new QCloudFlashRecognizeBaseTask(params, (result, exception) -> {
            received[0] = result;
            received[1] = exception;
        }, "1250000000", secretKey), received);
    }

    @Test
    public void flashRecognizesFile() throws Exception {
        File audio = File.createTempFile("audio", ".wav");
        audio.deleteOnExit();
        // 1500 zero bytes, which the stub reports back as audio_bytes 1500.
        Files.write(audio.toPath(), new byte[1500]);

        Object[] received = flash(params("voice_format", "wav", "engine_type", "16k_zh", "PATH", audio.getPath()), "skey");

        assertNull(received[1]);
        assertEquals("{\"code\":0,\"message\":\"success\",\"appid\":\"1250000000\",\"audio_bytes\":1500,"
                + "\"params\":{\"engine_type\":\"16k_zh\",\"voice_format\":\"wav\"}}", received[0]);
    }

    @Test
    public void flashRecognizesBytesBeforePath() throws Exception {
        // Both DATA and PATH are set and PATH names no existing file, so success with audio_bytes
        // 4 shows that the byte array wins.
        Object[] received = flash(params("engine_type", "8k_en", "DATA", new byte[] {1, 2, 3, 4}, "PATH", "/no/such.wav"), "skey");

        assertNull(received[1]);
        assertEquals("{\"code\":0,\"message\":\"success\",\"appid\":\"1250000000\",\"audio_bytes\":4,"
                + "\"params\":{\"engine_type\":\"8k_en\"}}", received[0]);
    }

    @Test
    public void flashWithWrongKeyReportsRefusal() throws Exception {
        // The stub was built with skey, so signing with another key is refused: the result is null
        // and an IOException's message carries the 401 status.
        Object[] received = flash(params("engine_type", "16k_zh", "DATA", new byte[] {1}), "wrong");

        assertNull(received[0]);
        assertTrue(received[1] instanceof IOException);
        assertTrue(((Exception) received[1]).getMessage().contains("401"));
    }

    @Test
    public void v3RequestIsSignedAndAnswered() throws Exception {
        QCloudCommonParams params = params("EngineModelType", "16k_zh", "ChannelNum", 1);
        params.setAction("CreateTask");
        params.setVersion("1.0");
        Object[] received = new Object[3];
        QCloudRecognizeBaseAsyncTask task = new QCloudRecognizeBaseAsyncTask(params, (t, result, exception) -> {
            received[0] = t;
            received[1] = result;
            received[2] = exception;
        }, "skey");

        run(task, received);

        assertSame(task, received[0]);
        assertNull(received[2]);
        // RequestBytes 43 is the length of the body {"EngineModelType":"16k_zh","ChannelNum":1}.
        // ChannelNum was set as an Integer, so it stays a JSON number.
        assertEquals("{\"Response\":{\"Action\":\"CreateTask\",\"RequestBytes\":43,"
                + "\"Request\":{\"EngineModelType\":\"16k_zh\",\"ChannelNum\":1}}}", received[1]);
    }
}
