package com.netease.androidcrashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.androidcrashhandler.anr.AnrProxy;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.net.NetProxy;
import com.netease.androidcrashhandler.net.NetRequest;
import com.netease.androidcrashhandler.net.NetResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    /** A crash-log upload whose body is the log text; it keeps what the proxy hands back. */
    static class UploadRequest extends NetRequest {
        final String log;
        boolean handled;
        Integer status;
        String answer;

        UploadRequest(String url, String log) {
            this.log = log;
            setmUrl(url);
        }

        @Override
        public void onInterruptHandle(String info, OutputStream out) {
            try {
                out.write(log.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onResponseHandle(NetResponse response) {
            handled = true;
            if (response == null) return;
            status = response.getmStatusCode();
            if (response.getmInputStream() == null) return;
            try {
                answer = read(response.getmInputStream());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Integer call() {
            NetProxy.getInstance().sendRequest(this);
            return status;
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            String body = read(exchange.getRequestBody());
            String project = exchange.getRequestHeaders().getFirst("project");
            byte[] answer = ("stored " + body.length() + " bytes for " + project).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(project == null ? 400 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void uploadPostsToTheServerAndHandsBackItsAnswer() throws Exception {
        UploadRequest request = new UploadRequest(base + "/upload", "crash log line");
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("project", "z3");
        request.setmHeaderMap(headers);

        assertEquals(Integer.valueOf(200), request.call());
        assertEquals("stored 14 bytes for z3", request.answer);

        // a GET sends no body
        UploadRequest get = new UploadRequest(base + "/upload", "crash log line");
        get.setmHeaderMap(headers);
        get.setmMethod("GET");
        assertEquals(Integer.valueOf(200), get.call());
        assertEquals("stored 0 bytes for z3", get.answer);
    }

    @Test
    public void failedUploadsHandBackNoResponse() throws Exception {
        UploadRequest refused = new UploadRequest(base + "/upload", "no header");
        refused.call();
        assertTrue(refused.handled);
        assertEquals(Integer.valueOf(400), refused.status);
        assertNull(refused.answer);

        UploadRequest noUrl = new UploadRequest("", "x");
        noUrl.call();
        assertTrue(noUrl.handled);
        assertNull(noUrl.status);

        UploadRequest otherScheme = new UploadRequest("ftp://127.0.0.1/upload", "x");
        otherScheme.call();
        assertNull(otherScheme.status);

        server.stop(0);
        UploadRequest serverDown = new UploadRequest(base + "/upload", "x");
        serverDown.call();
        assertTrue(serverDown.handled);
        assertNull(serverDown.status);
    }

    @Test
    public void blockedMainThreadIsWrittenAndReported() throws Exception {
        File dir = tmp.newFolder("upload");
        InitProxy.sUploadFilePath = dir.getPath();
        CountDownLatch reported = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        AnrProxy.getInstance().setJavaCrashCallBack(t -> {
            error.set(t);
            reported.countDown();
        });
        AnrProxy.getInstance().start();
        try {
            // the test thread is the main looper's thread: waiting here blocks it
            assertTrue(reported.await(20, TimeUnit.SECONDS));
        } finally {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith("com.github.anrwatchdog")) thread.interrupt();
            }
        }
        String written = new String(Files.readAllBytes(new File(dir, "crashhunter.anr").toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.startsWith(error.get().toString()));
        assertTrue(written, written.contains("Application Not Responding"));
        assertSame(com.github.anrwatchdog.ANRError.class, error.get().getClass());
    }
}
