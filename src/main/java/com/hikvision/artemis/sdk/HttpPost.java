package com.hikvision.artemis.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The camera platform's OpenAPI, called synchronously (run it off the main thread). Each call
 * POSTs a JSON body and returns the JSON body of the answer, or null when the request fails or the
 * platform does not answer 200. The platform's address is HOST.
 */
public class HttpPost {

    private static final String HOST = "http://camera.example";

    /** The root region: data {indexCode, name}. */
    public static String GetRootRegion() {
        return post("/artemis/api/resource/v1/regions/root", new JSONObject());
    }

    /** The child regions of parentCode: data [{indexCode, name}, ...]. */
    public static String GetSubRegions(String parentCode) {
        try {
            return post("/artemis/api/resource/v1/regions/subRegions",
                    new JSONObject().put("parentIndexCode", parentCode));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The cameras of regionCode: data {list: [{cameraIndexCode, cameraName}, ...]}. */
    public static String GetCameras(String regionCode) {
        try {
            return post("/artemis/api/resource/v1/regions/regionIndexCode/cameras",
                    new JSONObject().put("regionIndexCode", regionCode).put("pageNo", 1)
                            .put("pageSize", 1000));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The rtsp preview URL of cameraCode: data {url}. */
    public static String getCameraPreviewURL(String cameraCode) {
        try {
            return post("/artemis/api/video/v1/cameras/previewURLs",
                    new JSONObject().put("cameraIndexCode", cameraCode).put("protocol", "rtsp"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String post(String path, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(HOST + path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                answer.write(buf, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
