package com.netease.ntunisdk.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.ntunisdk.base.utils.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A server on 127.0.0.1 for the tests: answers each request URI with answer (null: 404) and records them. */
public class LocalServer implements AutoCloseable {
    /** "METHOD /path?query", then a line with the body when there is one. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile Function<String, String> answer = uri -> null;
    public volatile int status = 200;
    private final HttpServer server;
    private static LocalServer run;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = answer.apply(uri);
            byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 404 : status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            requests.add(exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : "\n" + body));
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The run's server, which answers "ok" (one for the process, as AdvertMgr reads the config once), and
     * the run's settings (README, Settings): laid over the config asset before the SDK starts, they are
     * read where the config is (SdkMgr, AdvertMgr). DOMAIN and the ad reports' SDC_UPLOAD_URL point at the
     * server; settings (key, value, …) set others or these.
     */
    public static LocalServer run(String... settings) {
        try {
            if (run == null) {
                run = new LocalServer();
                run.answer = uri -> "ok";
            }
            run.requests.clear();
            Context app = RuntimeEnvironment.getApplication();
            JSONObject config = new JSONObject(FileUtil.readAssetsFileAsString(app, "ntunisdk_config"))
                    .put("DOMAIN", run.url("")).put("SDC_UPLOAD_URL", run.url("/sdc"));
            for (int i = 0; i < settings.length; i += 2) config.put(settings[i], settings[i + 1]);
            // Android's asset paths: the one added last is read first.
            File apk = File.createTempFile("settings", ".zip", app.getCacheDir());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("assets/ntunisdk_config"));
                zip.write(config.toString().getBytes(StandardCharsets.UTF_8));
            }
            ReflectionHelpers.callInstanceMethod(app.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
            return run;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
