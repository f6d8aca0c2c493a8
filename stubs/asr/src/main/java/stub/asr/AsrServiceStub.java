/*
 * Stand-in for the speech-recognition HTTPS service that 006_filerecognize calls: the flash
 * recognition endpoint (POST /asr/flash/v1/<appid>?<query>) and the V3 signed JSON endpoint
 * (POST /). It recognises no speech: it checks each request's credentials and signature, and
 * answers with JSON computed from the request.
 */
package stub.asr;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocketFactory;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** HTTPS server on 127.0.0.1 that accepts requests signed with one secret id and key. */
public final class AsrServiceStub implements Closeable {

  private static final String FLASH_PATH = "/asr/flash/v1/";

  private final String secretId;
  private final String secretKey;
  private final MockWebServer server = new MockWebServer();
  private final HeldCertificate certificate =
      new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();

  public AsrServiceStub(String secretId, String secretKey) {
    this.secretId = secretId;
    this.secretKey = secretKey;
  }

  /** Starts listening with TLS on 127.0.0.1, on a free port. */
  public void start() throws IOException {
    server.useHttps(
        new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(),
        false);
    server.setDispatcher(
        new Dispatcher() {
          @Override
          public MockResponse dispatch(RecordedRequest request) {
            return handle(request);
          }
        });
    server.start(InetAddress.getByName("127.0.0.1"), 0);
  }

  /** The host to give the client, "127.0.0.1:port". */
  public String host() {
    return "127.0.0.1:" + server.getPort();
  }

  /** A socket factory that trusts this server's certificate. */
  public SSLSocketFactory clientSocketFactory() {
    return new HandshakeCertificates.Builder()
        .addTrustedCertificate(certificate.certificate())
        .build()
        .sslSocketFactory();
  }

  @Override
  public void close() throws IOException {
    server.shutdown();
  }

  private MockResponse handle(RecordedRequest request) {
    String target = request.getPath();
    if (!"POST".equals(request.getMethod())) {
      return error(405, "method not allowed");
    }
    if (target.startsWith(FLASH_PATH)) {
      return flash(request, target);
    }
    if (target.equals("/")) {
      return v3(request);
    }
    return error(404, "no such endpoint");
  }

  /** Checks the query's secret id and the HMAC-SHA1 of "POST" + host + target; counts the audio. */
  private MockResponse flash(RecordedRequest request, String target) {
    int mark = target.indexOf('?');
    String appid = target.substring(FLASH_PATH.length(), mark < 0 ? target.length() : mark);
    Map<String, String> query = new LinkedHashMap<>();
    if (mark >= 0) {
      for (String pair : target.substring(mark + 1).split("&")) {
        int eq = pair.indexOf('=');
        query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
      }
    }
    if (appid.isEmpty() || !secretId.equals(query.remove("secretid"))) {
      return error(401, "unknown appid or secretid");
    }
    String source = "POST" + request.getHeader("Host") + target;
    String expected =
        Base64.getEncoder().encodeToString(mac("HmacSHA1", bytes(secretKey), source));
    if (!expected.equals(request.getHeader("Authorization"))) {
      return error(401, "signature mismatch");
    }
    long audioBytes = request.getBodySize();
    if (audioBytes <= 0) {
      return error(400, "no audio");
    }
    StringBuilder params = new StringBuilder();
    for (Map.Entry<String, String> e : query.entrySet()) {
      params.append(params.length() == 0 ? "" : ",");
      params.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
    }
    return ok("{\"code\":0,\"message\":\"success\",\"appid\":" + quote(appid)
        + ",\"audio_bytes\":" + audioBytes + ",\"params\":{" + params + "}}");
  }

  /** Rebuilds the canonical request from what arrived and checks the HMAC-SHA256 signature. */
  private MockResponse v3(RecordedRequest request) {
    String body = request.getBody().readUtf8();
    String authorization = request.getHeader("Authorization");
    String timestamp = request.getHeader("X-TC-Timestamp");
    String action = request.getHeader("X-TC-Action");
    String prefix = "TC3-HMAC-SHA256 Credential=";
    if (authorization == null || !authorization.startsWith(prefix) || timestamp == null
        || action == null || action.isEmpty()) {
      return error(401, "missing authorization, timestamp or action");
    }
    String[] parts = authorization.substring(prefix.length()).split(", SignedHeaders=|, Signature=");
    String[] credential = parts.length == 3 ? parts[0].split("/") : new String[0];
    String date;
    try {
      // This stub uses the timestamp only to rebuild the date in the credential scope and accepts
      // any age. The real API 3.0 service rejects a request whose timestamp is more than a few
      // minutes away from its clock.
      date = Instant.ofEpochSecond(Long.parseLong(timestamp)).atZone(ZoneOffset.UTC).toLocalDate().toString();
    } catch (NumberFormatException e) {
      return error(400, "bad timestamp");
    }
    if (credential.length != 4 || !credential[0].equals(secretId) || !credential[1].equals(date)
        || !credential[2].equals("asr") || !credential[3].equals("tc3_request") || !(";" + parts[1] + ";").contains(";host;")) {
      return error(401, "bad credential");
    }
    StringBuilder canonicalHeaders = new StringBuilder();
    for (String name : parts[1].split(";")) {
      String value = request.getHeader(name);
      canonicalHeaders.append(name).append(':')
          .append(value == null ? "" : value.trim().toLowerCase(Locale.ROOT)).append('\n');
    }
    String canonicalRequest = "POST\n/\n\n" + canonicalHeaders + "\n" + parts[1] + "\n" + sha256Hex(body);
    String scope = date + "/asr/tc3_request";
    String stringToSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + scope + "\n" + sha256Hex(canonicalRequest);
    byte[] key = mac("HmacSHA256", bytes("TC3" + secretKey), date);
    key = mac("HmacSHA256", key, "asr");
    key = mac("HmacSHA256", key, "tc3_request");
    if (!hex(mac("HmacSHA256", key, stringToSign)).equals(parts[2])) {
      return error(401, "signature mismatch");
    }
    return ok("{\"Response\":{\"Action\":" + quote(action) + ",\"RequestBytes\":" + bytes(body).length
        + ",\"Request\":" + (body.isEmpty() ? "null" : body) + "}}");
  }

  private static MockResponse ok(String json) {
    return new MockResponse().setHeader("Content-Type", "application/json").setBody(json);
  }

  /**
   * Failures come back with a non-200 status and a top-level code and message. On the API 3.0 path
   * the real service instead answers HTTP 200 and puts the failure in Response.Error.
   */
  private static MockResponse error(int code, String message) {
    return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
        .setBody("{\"code\":" + code + ",\"message\":" + quote(message) + "}");
  }

  private static byte[] mac(String algorithm, byte[] key, String data) {
    try {
      Mac mac = Mac.getInstance(algorithm);
      mac.init(new SecretKeySpec(key, algorithm));
      return mac.doFinal(bytes(data));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String sha256Hex(String data) {
    try {
      return hex(MessageDigest.getInstance("SHA-256").digest(bytes(data)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return sb.toString();
  }

  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  private static String quote(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
