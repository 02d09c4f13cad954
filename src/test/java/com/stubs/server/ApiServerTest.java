package com.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The stand-in API server: accounts, feed pages, stored content and the YouTube calls. */
public class ApiServerTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private String base;
    private String token;
    private int code;

    @Before
    public void startServer() throws Exception {
        ApiServer.start(0);
        base = ApiServer.baseUrl();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    private byte[] call(String method, String path, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
        }
        code = c.getResponseCode();
        String auth = c.getHeaderField("Authorization");
        if (auth != null) token = auth;
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while (in != null && (n = in.read(buf)) > 0) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private JSONObject get(String path) throws Exception {
        return new JSONObject(new String(call("GET", path, null, null), StandardCharsets.UTF_8));
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        return new JSONObject(new String(call("POST", path, "application/json", body.toString().getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8));
    }

    @Test
    public void postFeedPagesThroughTheSeededShorts() throws Exception {
        JSONObject page = get("api/v1/getpostfeed");
        assertEquals("700", page.getString("msc"));
        JSONArray blocks = page.getJSONArray("blocks");
        assertEquals(10, blocks.length());
        JSONObject first = blocks.getJSONObject(0);
        assertEquals("avh", first.getString("ty"));
        assertEquals("the short of the day first", "s3", first.getString("id"));
        assertFalse(first.getJSONObject("user").getString("name").isEmpty());

        JSONObject second = get(page.getString("next"));
        assertEquals(2, second.getJSONArray("blocks").length());
        assertEquals("", second.getString("next"));
    }

    @Test
    public void signUpKeepsTheTokenAndPostsComeBackInTheFeeds() throws Exception {
        JSONObject user = new JSONObject().put("email", "asha@example.org").put("name", "Asha").put("password", "pw");
        JSONObject reply = post("api/v1/signupuser", new JSONObject().put("fromFb", false).put("userData", user));
        assertEquals("700", reply.getString("msc"));
        assertNotNull(token);
        String uid = reply.getJSONObject("data").getJSONObject("user").getString("id");
        assertTrue(reply.getJSONObject("data").getBoolean("signup"));

        JSONObject question = post("api/v1/createquestion", new JSONObject().put("title", "When do babies crawl?").put("temp_id", "t1"));
        String qid = question.getJSONObject("data").getString("id");
        post("api/v1/createanswer", new JSONObject().put("comment", "Around nine months").put("qid", qid).put("et", "qa").put("temp_id", "t2"));
        JSONArray thread = get("api/v1/getquestion/" + qid).getJSONArray("blocks");
        assertEquals("qa", thread.getJSONObject(0).getString("ty"));
        assertEquals("Around nine months", thread.getJSONObject(1).getString("comment"));
        assertEquals(qid, get("api/v1/myquestions/" + uid).getJSONArray("blocks").getJSONObject(0).getString("id"));
        assertEquals(qid, get("api/v1/qsearch?query=crawl").getJSONArray("blocks").getJSONObject(0).getString("id"));

        JSONObject edited = post("api/v1/editprofile", new JSONObject().put("db", uid).put("name", "Asha R").put("about", "hi"));
        assertEquals("Asha R", edited.getJSONObject("data").getString("name"));
        assertEquals("Asha R", get("api/v1/profile/" + uid).getJSONObject("data").getJSONObject("user").getString("name"));

        assertEquals("700", post("api/v1/logout", new JSONObject()).getString("msc"));
        post("api/v1/editprofile", new JSONObject().put("name", "x"));
        assertEquals(401, code);

        token = null;
        JSONObject wrong = post("api/v1/signupuser", new JSONObject().put("fromFb", false)
                .put("userData", new JSONObject().put("email", "asha@example.org").put("password", "bad")));
        assertEquals("600", wrong.getString("msc"));
        assertNull(token);
    }

    @Test
    public void uploadedFilesAreServedBack() throws Exception {
        byte[] picture = {1, 2, 3, 4, 5, (byte) 0xff};
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"p.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(picture);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        JSONObject data = new JSONObject(new String(call("POST", "api/v1/saveimage", "multipart/form-data; boundary=" + boundary,
                body.toByteArray()), StandardCharsets.UTF_8)).getJSONObject("data");
        String url = data.getString("image_pre") + data.getString("image_name");
        assertTrue(url.startsWith(base));
        assertTrue(Arrays.equals(picture, call("GET", url.substring(base.length()), null, null)));
    }

    @Test
    public void youtubeCallsAnswerFromStoredVideos() throws Exception {
        JSONObject video = get("youtube/v3/videos?id=rhymeVid002&part=snippet");
        JSONObject snippet = video.getJSONArray("items").getJSONObject(0).getJSONObject("snippet");
        assertEquals("Wheels on the Bus", snippet.getString("title"));
        assertTrue(snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url").startsWith(base));
        assertEquals(0, get("youtube/v3/videos?id=unknown").getJSONArray("items").length());

        JSONArray found = get("youtube/v3/search?channelId=stories-channel&maxResults=30").getJSONArray("items");
        assertEquals(1, found.length());
        assertEquals("storyVid001", found.getJSONObject(0).getJSONObject("id").getString("videoId"));
    }

    @Test
    public void aDataFolderKeepsAccountsAndPostsBetweenRuns() throws Exception {
        System.setProperty("stubs.data.dir", folder.getRoot().getPath());
        try {
            ApiServer.start(0);
            base = ApiServer.baseUrl();
            JSONObject user = new JSONObject().put("email", "kept@example.org").put("name", "Kept").put("password", "pw");
            post("api/v1/signupuser", new JSONObject().put("fromFb", false).put("userData", user));
            post("api/v1/createarticle", new JSONObject().put("title", "Still here"));
            ApiServer.stop();

            token = null;
            ApiServer.start(0);
            base = ApiServer.baseUrl();
            assertEquals("Still here", get("api/v1/ssearch?query=still").getJSONArray("blocks").getJSONObject(0).getString("t"));
            JSONObject again = post("api/v1/signupuser", new JSONObject().put("fromFb", false)
                    .put("userData", new JSONObject().put("email", "kept@example.org").put("password", "pw")));
            assertFalse(again.getJSONObject("data").getBoolean("signup"));
        } finally {
            System.clearProperty("stubs.data.dir");
        }
    }
}
