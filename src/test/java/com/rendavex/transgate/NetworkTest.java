/*
 * Robolectric tests that send JSON posts through OkhttpUtil and run the HTMLLoader install against
 * the local HTTPS server in StandInServers, which setUp starts before each test. post() and
 * install() hand a callback to the code under test and then call TestSupport.waitUntil. waitUntil
 * keeps running the main looper, which lets callbacks posted to the main thread fire while the
 * background threads finish their work.
 */
package com.rendavex.transgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.rendavex.transgate.entity.HTMLLoader;
import com.rendavex.transgate.okhttp.CallBackUtil;
import com.rendavex.transgate.okhttp.OkhttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Before
    public void setUp() throws Exception {
        // start() returns at once while a server is already running, so only the first test builds
        // the certificate and binds port 443.
        StandInServers.start();
    }

    /** Posts and waits; the answer is the reply text, or "failure: ..." from onFailure; both must arrive on the main thread. */
    private static String post(String url, String json) {
        // One-element array because the anonymous callback can only capture effectively final
        // locals. Null means no callback has run yet, so a reply whose text is null would keep
        // waitUntil looping until its 10 s timeout.
        String[] answer = new String[1];
        OkhttpUtil.okHttpPostJson(url, json, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                answer[0] = "failure: " + e;
            }

            @Override
            public void onResponse(String response) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                answer[0] = response;
            }
        });
        // Without this wait the method would return before either callback ran, because both are
        // delivered on the main looper, which only advances when it is idled.
        TestSupport.waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void postJsonDeliversTheServersReplies() {
        String rtask = "https://dev.sdk-backend.example/v1/sdk/rtask";
        JSONObject task = JSONObject.parseObject(post(rtask,
                "{\"task_id\":\"task-7\",\"app_id\":\"app-1\",\"schema_id\":\"schema-account-age\",\"chain_type\":\"evm\",\"debug\":false}"));
        assertEquals("ok", task.getString("msg"));
        assertEquals("task-7", task.getJSONObject("info").getString("task"));
        assertEquals("Data Source Example", task.getJSONObject("info").getJSONObject("schema_data").getString("issuer"));
        // An unknown schema_id gets the msg "schema not found".
        assertNotEquals("ok", JSONObject.parseObject(post(rtask, "{\"task_id\":\"task-7\",\"schema_id\":\"unknown\"}")).getString("msg"));

        assertEquals("ok", JSONObject.parseObject(post(StandInServers.CALLBACK_URL,
                "{\"task_index\":\"task-7\",\"app_id\":\"app-1\",\"schema_id\":\"schema-account-age\"}")).getString("msg"));
        // The callback route requires non-empty task_index, app_id and schema_id, checked in that
        // order. This body therefore gets the reply "task_index missing".
        assertNotEquals("ok", JSONObject.parseObject(post(StandInServers.CALLBACK_URL, "{\"app_id\":\"app-1\"}")).getString("msg"));
    }

    @Test
    public void unreachableHostAndEmptyUrlFail() {
        // Both calls must end in onFailure rather than onResponse; post() marks that text with the
        // "failure: " prefix.
        assertTrue(post("https://unreachable.example/x", "{}").startsWith("failure: "));
        assertTrue(post("", "{}").startsWith("failure: "));
    }

    @Test
    public void htmlLoaderInstallsANewerLibraryOrCopiesTheBundledFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the stored version is newer than the server's: nothing is downloaded, the bundled files are copied
        context.getSharedPreferences("HTMLLoader", Context.MODE_PRIVATE).edit().putString("HTMLVersion", "9.0").commit();
        File www = new File(context.getFilesDir(), "www");
        install(context);
        // No temp.zip means nothing was downloaded.
        assertFalse(new File(www, "temp.zip").exists());
        assertTrue(new File(www, "webviewBlank.html").exists());

        // With the stored version gone, the loader must fetch device/info, download the zip and
        // store the server's version, which is library_version from stubs/schemas.json (expected
        // to be 1.0.1 here).
        context.getSharedPreferences("HTMLLoader", Context.MODE_PRIVATE).edit().clear().commit();
        install(context);
        assertTrue(new File(www, "temp.zip").exists());
        assertEquals("1.0.1", context.getSharedPreferences("HTMLLoader", Context.MODE_PRIVATE).getString("HTMLVersion", null));
        for (String name : new String[]{"verify.html", "rendavex-proof-lib.js", "webviewBlank.html"}) {
            assertEquals(name, new String(Files.readAllBytes(Paths.get("src/main/assets", name))),
                    new String(Files.readAllBytes(new File(www, name).toPath())));
        }

        // an archive holding files in a folder with no entry of its own for the folder
        File zip = new File(context.getCacheDir(), "nested.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lib/extra.js"));
            out.write("var extra = 1;".getBytes(StandardCharsets.UTF_8));
        }
        // unzipFile is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method unzip = HTMLLoader.class.getDeclaredMethod("unzipFile", File.class, File.class);
        unzip.setAccessible(true);
        // The archive has an entry for lib/extra.js but none for lib/, so unzipFile has to create
        // the parent folder itself.
        unzip.invoke(null, zip, www);
        assertEquals("var extra = 1;", new String(Files.readAllBytes(new File(www, "lib/extra.js").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * initialize runs before checkAndUpdateHTML. The completion callback only sets a flag, and
     * waitUntil pumps the main looper until that flag is set.
     */
    private static void install(Context context) {
        boolean[] done = new boolean[1];
        HTMLLoader.initialize(context);
        HTMLLoader.checkAndUpdateHTML(context, () -> done[0] = true);
        TestSupport.waitUntil(() -> done[0]);
    }
}
