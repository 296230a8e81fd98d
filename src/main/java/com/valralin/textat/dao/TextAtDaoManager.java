package com.valralin.textat.dao;

import android.text.Html;
import android.util.Log;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.valralin.textat.BuildConfig;
import com.valralin.textat.TextAt;
import com.valralin.textat.TextAtException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps every HTTP call to the backend: it sends the shared cookie, parses JSON replies and
 * retries once after a re-login.
 */
public class TextAtDaoManager {

    /**
     * log tag
     */
    public static final String LOG = "DAO";

    /**
     * multi-part boundary 필드
     */
    private static final String BOUNDARY = "textat-multipart-form-data";

    /**
     * TextAt 객체
     */
    private final TextAt textAt;

    /**
     * 쿠키 매니저
     */
    private final CookieManager cookieManager;

    /**
     * 유저 아이디 (url 생성에 필요)
     */
    private String userId = null;

    /**
     * 생성자
     *
     * @param textAt TextAt 객체
     */
    public TextAtDaoManager(TextAt textAt) {
        // The TextAt object is kept so loginByEncpassword() can be called when a session has
        // expired.
        this.textAt = textAt;
        // One cookie store is shared with the WebView, so a session set by either side applies to
        // both.
        this.cookieManager = CookieManager.getInstance();
    }

    /**
     * http 요청
     *
     * @param st             현재값 (결과가 없을 때 응답 코드가 200 이면 문자열 "ok", 아니면 이 값 리턴)
     * @param t              요청한 url 에서 리턴받을 객체의 클래스
     * @param type           HTTP 요청 type (GET/POST)
     * @param url            접근할 URL
     * @param httpParamPairs params (key/value 쌍으로 전달)
     * @return 리턴받은 객체
     * @throws Exception exception
     */
    public Object findOne(Object st, Class<?> t, TextAtDaoManager.Type type, String url,
                          String... httpParamPairs) throws Exception {
        return this.findOne(st, t, type, url, false, httpParamPairs);
    }

    /**
     * Returns "ok" when the reply is 200 with no result, and st for any other empty reply. With t
     * == Html.class it returns the raw HTML string, and with t == String.class it returns the
     * "result" field as text. For any other type, "result" is mapped to that type with Gson.
     */
    public Object findOne(Object st, Class<?> t, TextAtDaoManager.Type type, String url,
                          boolean onlyIfCached, String... httpParamPairs) throws Exception {
        // 서버에서 GSON 만들어진 Object 가져옴
        Object[] ret = getUrl(0, type, url, onlyIfCached, httpParamPairs);
        // A status of -1 together with a non-null st keeps the value the caller already holds
        // instead of parsing the reply.
        if (ret == null || t == null || ret[1] == null || (((int) ret[0]) == -1 && st != null)) {
            return ((int) ret[0]) == 200 ? "ok" : st;
        } else {
            // Html 일 경우 문자열 그대로 리턴
            if (t.equals(Html.class)) {
                return ret[1];
            } else {
                if (t.equals(String.class)) {
                    return ((JSONObject) ret[1]).getString("result");
                } else {
                    // 서버에서 받은 스트링을 res 타입 객체로 바꿈
                    return new Gson().fromJson(((JSONObject) ret[1]).getJSONObject("result").toString(), t);
                }
            }
        }
    }

    public Object[] findOne(Object[] st, Class<?>[] t, TextAtDaoManager.Type type, String url,
                            String... httpParamPairs) throws Exception {
        return this.findOne(st, t, type, url, false, httpParamPairs);
    }

    /**
     * Each class is read from the key named by its lower-cased simple name, so User.class reads
     * the "user" key. When t[0] is String, the whole JSON reply comes back as one string, not its
     * "result" field.
     */
    public Object[] findOne(Object[] st, Class<?>[] t, TextAtDaoManager.Type type, String url,
                            boolean onlyIfCached, String... httpParamPairs) throws Exception {
        // 서버에서 GSON 만들어진 Object 가져옴
        Object[] ret = getUrl(0, type, url, onlyIfCached, httpParamPairs);
        if (ret == null || t == null || ret[1] == null || (((int) ret[0]) == -1 && st != null)) {
            return ((int) ret[0]) == 200 ? new Object[]{"ok"} : st;
        } else {
            if (t[0].equals(String.class)) {
                return new Object[]{ret[1].toString()};
            } else {
                Object[] objects = new Object[t.length];
                // 서버에서 받은 스트링을 res 타입 객체로 바꿈
                for (int i = 0; i < t.length; i++) {
                    // Locale.US keeps lower-casing the same on every device locale; a Turkish
                    // locale would change how "I" is lowered.
                    objects[i] = new Gson().fromJson(((JSONObject) ret[1]).getJSONObject(t[i].getSimpleName().toLowerCase(Locale.US)).toString(), t[i]);
                }
                return objects;
            }
        }
    }

    /**
     * http 요청
     *
     * @param st             현재 listObject
     * @param t              요청한 url 에서 받을 res 객체 클래스
     * @param type           HTTP 요청 type (GET/POST)
     * @param url            URL
     * @param httpParamPairs key/value 쌍으로 전달
     * @return 리턴받은 객체
     * @throws Exception exception
     */
    public List<?> find(List<?> st, Class<?> t, TextAtDaoManager.Type type, String url,
                        String... httpParamPairs) throws Exception {
        return this.find(st, t, type, url, false, httpParamPairs);
    }

    /**
     * An empty "result" array returns an empty list, not st. st is returned only when there is no
     * payload.
     */
    public List<?> find(List<?> st, Class<?> t, TextAtDaoManager.Type type, String url,
                        boolean onlyIfCached, String... httpParamPairs) throws Exception {
        // 서버에서 GSON 만들어진 Object 가져옴
        Object[] ret = getUrl(0, type, url, onlyIfCached, httpParamPairs);
        if (ret == null || t == null || ret[1] == null || (((int) ret[0]) == -1 && st != null)) {
            return st;
        } else {
            List<Object> list = new ArrayList<>();
            JSONArray jsonArray = ((JSONObject) ret[1]).getJSONArray("result");
            // 서버에서 받은 스트링을 res 타입 객체로 바꿈
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), t));
            }
            st = list;
        }
        return st;
    }

    /**
     * url 접근해서 객체 오브젝트 리턴받기
     *
     * @param retryCount     재시도 카운트
     * @param type           요청 타입 (GET/POST)
     * @param url            접근할 url
     * @param httpParamPairs 파라메터 (파라메터명, 파라메터 값) 으로 전달
     * @param onlyIfCached   only if cached
     * @return response code, 결과 JSONObject or Html String (결과가 없으면 null)
     * @throws TextAtException url 접근 확인 불가능
     */
    private Object[] getUrl(int retryCount, Type type, String url, boolean onlyIfCached,
                            String... httpParamPairs) throws TextAtException {
        // Returns {status code, payload}. The payload is null for an empty body or
        // {"result":null}, a String for an HTML page, and a JSONObject otherwise.
        HttpURLConnection connection = null;
        // 서버에서 받은 스트링 저장
        StringBuilder strBuilder = new StringBuilder();
        // 요청값 저장하는데 사용
        StringBuilder param = new StringBuilder();

        try {
            // Values come in key/value pairs, e.g. ("a","1","b",null) becomes "a=1&b=". A null key
            // is rejected with 400. A null value is sent as empty. An odd count overruns the array
            // and ends up as 500.
            if (httpParamPairs != null) {
                for (int i = 0; i < httpParamPairs.length; i++) {
                    if (httpParamPairs[i] == null) {
                        throw new TextAtException(400, "param is null");
                    }
                    if (i == 0) {
                        param.append(URLEncoder.encode(httpParamPairs[i], "UTF-8")).append("=")
                                .append(URLEncoder.encode(httpParamPairs[i + 1] == null ? "" : httpParamPairs[i + 1], "UTF-8"));
                    } else {
                        param.append("&").append(URLEncoder.encode(httpParamPairs[i], "UTF-8")).append("=")
                                .append(URLEncoder.encode(httpParamPairs[i + 1] == null ? "" : httpParamPairs[i + 1], "UTF-8"));
                    }
                    // Skips past the value just consumed, so the loop moves one pair at a time.
                    i++;
                }
            }

            if (type.equals(Type.POST)) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod(type.toString());
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Version", getVersion());

                // The login request is sent without the stored cookie, so an old session is not
                // sent with the new login.
                if (!url.equals(TextAt.LOGIN_URL)
                        && cookieManager.getCookie(BuildConfig.HOST_URL) != null) {
                    connection.setRequestProperty("Cookie", cookieManager.getCookie(BuildConfig.HOST_URL));
                }

                // set parameters to query
                BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8), 8*1024);
                // The urlencoded pairs make up the POST body; the query string is not used for
                // POST.
                wr.write(param.toString());
                wr.flush();
            } else if (type.equals(Type.GET)) {
                connection = (HttpURLConnection) new URL(url
                        + (param.toString().equals("") ? "" : ("?" + param))).openConnection();
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                connection.setDoInput(true);
                connection.setRequestMethod(type.toString());
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Version", getVersion());

                if (cookieManager.getCookie(BuildConfig.HOST_URL) != null) {
                    connection.setRequestProperty("Cookie", cookieManager.getCookie(BuildConfig.HOST_URL));
                }
                // max-stale of 28 days (2,419,200 s) lets a cached reply be used even when it has
                // expired.
                if (onlyIfCached) {
                    // 4 weeks cached
                    connection.setRequestProperty("Cache-Control", "max-stale=" + (28*24*60*60));
                }
            } else {
                throw new IllegalArgumentException("Unknown type: " + type);
            }

            // An expired session answers 401 with no WWW-Authenticate header. The JDK and the
            // OkHttp stack of Android 6+ return it as a status instead of throwing the IOException
            // older stacks threw, so it is thrown here to take the re-login path below.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new IOException("Received authentication challenge is null");
            }

            // get server data
            BufferedReader reader;
            // A status of -1 counts as success. With onlyIfCached set, the input stream is read
            // whatever the status is.
            if (onlyIfCached || (connection.getResponseCode() == 200 || connection.getResponseCode() == -1)) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), 8*1024);
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8), 8*1024);
            }

            String line;
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
            }

            // Set-Cookie 헤더가 있으면 쿠키 매니저에 저장
            if (connection.getHeaderField("Set-Cookie") != null) {
                cookieManager.setCookie(BuildConfig.HOST_URL, connection.getHeaderField("Set-Cookie"));
            }

            if (connection.getResponseCode() != 200 && connection.getResponseCode() != -1) {
                // The server's "result" text is used as the message only when "result" appears
                // after the first character of the body. Otherwise the message is null.
                throw new TextAtException(connection.getResponseCode(), (strBuilder.toString().indexOf("result") > 0) ? new JSONObject(strBuilder.toString()).getString("result") : null);
            } else {
                if (strBuilder.toString().equals("") || strBuilder.toString().equals("{\"result\":null}")) {
                    return new Object[]{connection.getResponseCode(), null};
                } else if (strBuilder.toString().startsWith("<!DOCTYPE HTML")) {
                    return new Object[]{connection.getResponseCode(), strBuilder.toString()};
                }
                return new Object[]{connection.getResponseCode(), new JSONObject(strBuilder.toString())};
            }
        } catch (TextAtException e) {
            // Rethrown as is, so the 400 and server codes above are not turned into 500 by the
            // catch below.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof IOException && e.getMessage() != null
                    && e.getMessage().equals("Received authentication challenge is null")) {
                Log.d(LOG, "Received authentication challenge is null(need re login)");
                // This error means the session has expired. The code logs in again and retries
                // once; a second failure, or a failed login, gives 406.
                if (retryCount < 1 && textAt.loginByEncpassword()) {
                    return getUrl(retryCount + 1, type, url, onlyIfCached, httpParamPairs);
                } else {
                    throw new TextAtException(406);
                }
            }
            throw new TextAtException(500);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * file upload 요청
     *
     * @param retryCount     재시도 카운트
     * @param url            업로드 URL
     * @param filenames      업로드할 파일명 리스트
     * @param httpParamPairs key/value 쌍으로 전달
     * @return Json String
     * @throws TextAtException exception
     */
    public String uploadFile(int retryCount, String url, List<String> filenames, String... httpParamPairs) throws TextAtException {
        // Sends a multipart POST. The declared length must match the bytes written exactly, or the
        // stream fails.
        HttpURLConnection connection = null;
        // 서버에서 받은 스트링 저장
        StringBuilder strBuilder = new StringBuilder();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            // The read timeout is 60 s here instead of 30 s, to allow for file transfer.
            connection.setReadTimeout(60 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod(Type.POST.toString());
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Version", getVersion());
            // Unlike getUrl, the cookie is always set here, even when the store has none.
            connection.setRequestProperty("Cookie", cookieManager.getCookie(BuildConfig.HOST_URL));
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + BOUNDARY);

            // getBytes 사용. 한글/일본어 일 때 글자 수 예상하는 값과 맞춰줘야 함
            connection.setFixedLengthStreamingMode(getVariableMultipart(httpParamPairs).getBytes(StandardCharsets.UTF_8).length
                    + getAttachmentMultipartSize(filenames) + (getFooter()).length());

            BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());

            // set parameters (multi-part)
            out.write(getVariableMultipart(httpParamPairs).getBytes(StandardCharsets.UTF_8));

            // set binaries
            for (String filename : filenames) {
                out.write(getAttachmentHeader(filename).getBytes());
                FileInputStream fis = new FileInputStream(filename);
                try {
                    int readByte, bufferSize = 8192;
                    byte[] byteBuffer = new byte[bufferSize];
                    while ((readByte = fis.read(byteBuffer, 0, bufferSize)) > 0) {
                        out.write(byteBuffer, 0, readByte);
                    }
                    // These are the two bytes counted as "+ 2" per file in getAttachmentMultipartSize.
                    out.write(("\r\n").getBytes());
                } finally {
                    fis.close();
                }
            }
            out.write(getFooter().getBytes());
            out.flush();

            // An expired session (401) takes the re-login path, as in getUrl.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new IOException("Received authentication challenge is null");
            }

            // get server data
            BufferedReader reader;
            if (connection.getResponseCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), 8*1024);
            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8), 8*1024);
            }

            String line;
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
            }

            // A non-200 reply throws after the body has been read, using the same "result" rule as
            // getUrl.
            if (connection.getResponseCode() != 200) {
                throw new TextAtException(connection.getResponseCode(), (strBuilder.toString().indexOf("result") > 0) ? new JSONObject(strBuilder.toString()).getString("result") : null);
            }

            return strBuilder.toString();
        } catch (TextAtException e) {
            throw e;
        } catch (Exception e) {
            if (e instanceof IOException && e.getMessage() != null
                    && e.getMessage().equals("Received authentication challenge is null")) {
                Log.d(LOG, "Received authentication challenge is null(need re login)");
                // Same expired-session rule as getUrl: one re-login and retry, then 406.
                if (retryCount < 1 && textAt.loginByEncpassword()) {
                    return uploadFile(retryCount + 1, url, filenames, httpParamPairs);
                } else {
                    throw new TextAtException(406);
                }
            }
            throw new TextAtException(500);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * multi_part 로 보낼 가변적인 variable getter
     *
     * @return variable
     * @throws Exception exception
     */
    private String getVariableMultipart(String[] httpParamPairs) throws Exception {
        if (httpParamPairs == null) {
            return "";
        }
        StringBuilder multipart = new StringBuilder();
        // Same pair rules as the query string. The output must be the same on both calls in
        // uploadFile, because one call is measured and the other is written.
        for (int i = 0; i < httpParamPairs.length; i++) {
            if (httpParamPairs[i] == null) {
                throw new TextAtException(400, "param is null");
            }
            multipart.append("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(httpParamPairs[i]).append("\"\r\n")
                    .append("\r\n")
                    .append(httpParamPairs[i + 1] == null ? "" : httpParamPairs[i + 1]).append("\r\n");
            i++;
        }
        return multipart.toString();
    }

    /**
     * attachment 사이즈 구하기
     *
     * @param filenames 파일명 리스트
     * @return attachment 사이즈
     */
    private int getAttachmentMultipartSize(List<String> filenames) {
        long size = 0;
        for (String filename : filenames) {
            // Each file counts as its header, plus its length on disk, plus the trailing CRLF. A
            // 10-byte file adds header + 12.
            size += (getAttachmentHeader(filename)).length()
                    + (new File(filename)).length() + 2;
        }
        // The total is held as a long and narrowed to int here for setFixedLengthStreamingMode.
        return (int) size;
    }

    /**
     * 파일명으로 부터 attachment 헤더 생성
     *
     * @param fileName 파일명
     * @return attachment 헤더
     */
    private String getAttachmentHeader(String fileName) {
        File f = new File(fileName);
        String originName;
        // A name made only of digits is kept. Any other name becomes "upload.txt", so the header
        // stays ASCII and length() counts its bytes.
        if (f.getName().matches("[0-9]+")) {
            originName = f.getName();
        } else {
            originName = "upload.txt";
        }
        return "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + originName + "\"; filename=\"" + originName + "\"\r\n"
                + "\r\n";
    }

    /**
     * HTTP 요청 type
     */
    public enum Type {
        POST, GET
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * setUserId must be called first, because the user id is part of every per-user URL.
     */
    public String getUrl() {
        return BuildConfig.HOST_URL + "/api/" + this.userId;
    }

    private String getFooter() {
        // The closing boundary, "--" + 26-char boundary + "--\r\n", is 32 bytes.
        return "--" + BOUNDARY + "--\r\n";
    }

    private String getVersion() {
        return "P2.2.0";
    }
}
