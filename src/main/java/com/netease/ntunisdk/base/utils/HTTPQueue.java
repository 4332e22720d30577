/*
 * Runs HTTP GET and POST requests for a named queue on one background thread, one at a time in
 * submission order, and saves requests in SharedPreferences so they can be sent again later.
 * Callers get a per-name instance from getInstance, call init with a context and a default
 * callback, then submit through post, get or addItem, each of which wraps a QueueItem in a
 * QueueItemRunnable for the executor. Each run stores the item, performs the request in HTTPDo,
 * and passes the response text to the item's or the queue's callback. That callback returns a
 * boolean, and handleResponse uses it to decide whether the item goes onto the resend list. Items
 * on that list, and items still waiting when close runs, are only sent again when checkResend
 * runs, which init does on its first call with a context.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

public class HTTPQueue {

    /**
     * Limit on waiting runnables checked in addItem; the check is size() > CAPACITY, so an item
     * arriving while 100 wait is still accepted (making 101), and later ones are dropped.
     */
    private final static int    CAPACITY = 100;
    /**
     * Starting value of leftRetry: if the callback keeps asking for a resend, an item is saved for
     * replay five times, and the sixth such request is given up.
     */
    private static final int    MAX_RETRY = 5;
    /**
     * SharedPreferences key holding the comma-separated ids of items to replay; each id's JSON
     * lives under KEY_QUEUE_ITEM_PREFIX plus the id.
     */
    static private final String KEY_QUEUE_RESEND = "resend";
    static private final String KEY_QUEUE_ITEM_PREFIX = "item_";
    public  static final String HTTPQUEUE_PAY = "PAY";
    public  static final String HTTPQUEUE_COMMON = "UniSDK";

    public static final String  METHOD_POST = "POST";
    public static final String  METHOD_GET = "GET";
    /**
     * Default connect and read timeouts in milliseconds, overridden per item by the
     * UNISDK_JF_TIMEOUT property when SdkMgr has an instance.
     */
    public static final int     CONNECTION_TIMEOUT = 15000;
    public static final int     SO_TIMEOUT = 15000;

    /**
     * One queue per name, created on demand by getInstance under s_lock; clear sets both statics
     * to null and getInstance recreates them.
     */
    private static Map<String, HTTPQueue> s_instances = new TreeMap<String, HTTPQueue>();
    private static ReentrantLock s_lock = new ReentrantLock();

    /**
     * Executor task that sends one item on the worker thread; close casts every waiting runnable
     * back to this type to recover its item.
     */
    class QueueItemRunnable implements Runnable {
        public QueueItem mItem;
        public QueueItemRunnable(QueueItem item) {
            mItem = item;
        }

        @Override
        public void run() {
            send(this.mItem);
        }
    }

    /** <b>QueueItem</b><p>
     * 描述: 请求，回调封装类，在本类中唯一实例化，外部仅作为入参实用
     */
    public static class QueueItem {
        private static final String TAG = "UniSDK_QueueItem";

        /**
         * Shared counter that keeps ids distinct within one millisecond; it runs from 1 to 9999
         * and wraps, e.g. 9999 increments to 10000 and is reset to 1, giving ids like
         * "<millis>_1".
         */
        private static int s_index = 0;

        public Boolean                bSync = true;
        public String                 method = "";
        public String                 url = "";
        private Map<String, String>   headers = new TreeMap<String, String>();
        private String                bodyStr = "";
        private Map<String, String>   bodyPairs = new TreeMap<String, String>();
        /**
         * When non-empty, HTTPDo RSA-encrypts form-pair bodies with it; raw string bodies are sent
         * unencrypted.
         */
        public String                 keyRSA = "";
        /**
         * Per-item callback; when null, send falls back to the queue's callback from init. marshal
         * leaves it out, so replayed items always use the queue callback.
         */
        public HTTPCallback           callback;
        public String                 strResp = "";
        /**
         * Opaque value handed back as the second argument of processResult.
         */
        public String                 transParam = "";
        public int                    connectionTimeout = CONNECTION_TIMEOUT;
        public int                    soTimeout = SO_TIMEOUT;
        /**
         * Suffix of the key under which the item is stored; unmarshal replaces it with the stored
         * id, so a replayed item overwrites its own entry.
         */
        public String                 id = "";
        public int                    leftRetry = MAX_RETRY;

        private QueueItem() {
            if (++s_index >= 10000) {
                s_index = 1;
            }
            id = System.currentTimeMillis() + "_" + String.format("%d", s_index);

            // Both timeouts read the same property, so one setting changes connect and read
            // timeouts together.
            if (SdkMgr.getInst() != null) {
                connectionTimeout = SdkMgr.getInst().getPropInt("UNISDK_JF_TIMEOUT", CONNECTION_TIMEOUT);
                soTimeout = SdkMgr.getInst().getPropInt("UNISDK_JF_TIMEOUT", SO_TIMEOUT);
            }
        }

        /**
         * Merges the given headers over existing ones; a null map leaves them unchanged.
         */
        public void setHeaders(Map<String, String> _headers) {
            if (_headers != null) {
                for (Map.Entry<String, String> entry : _headers.entrySet()) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
        }

        /**
         * Keeps the caller's map itself as the form body and marks the request URL-encoded; HTTPDo
         * sends these pairs only when bodyStr is empty.
         */
        public void setBody(Map<String, String> _bodyPairs) {
            bodyPairs = _bodyPairs;
            headers.put("Content-type", "application/x-www-form-urlencoded");
        }

        /**
         * Sets a raw body sent as UTF-8 bytes; a non-empty string takes precedence over any form
         * pairs in HTTPDo.
         */
        public void setBody(String _bodyStr) {
            bodyStr = _bodyStr;
            headers.put("Content-type", "application/json");
        }

        /**
         * Multi-line dump used in debug logs; it includes the body and keyRSA.
         */
        @Override
        public String toString() {
            String str = "";
            str += String.format("id=%s\n", id);
            str += String.format("bSync=%s\n", bSync);
            str += String.format("method=%s\n", method);
            str += String.format("url=%s\n", url);
            str += String.format("headers=%s\n", headers);
            str += String.format("bodyStr=%s\n", bodyStr);
            str += String.format("bodyPairs=%s\n", bodyPairs);
            str += String.format("keyRSA=%s\n", keyRSA);
            str += String.format("transParam=%s\n", transParam);
            str += String.format("connectionTimeout=%s\n", connectionTimeout);
            str += String.format("soTimeout=%s\n", soTimeout);
            str += String.format("leftRetry=%s\n", leftRetry);
            return str;
        }

        /**
         * Serialises every field except callback and strResp to a JSON string; empty header or
         * pair maps are left out, so unmarshal keeps its defaults for them.
         */
        public String marshal() throws JSONException {
            Map<String, Object> map = new TreeMap<String, Object>();
            map.put("id", id);
            map.put("bSync", bSync);
            map.put("method", method);
            map.put("url", url);
            map.put("bodyStr", bodyStr);
            map.put("keyRSA", keyRSA);
            map.put("transParam", transParam);
            map.put("connectionTimeout", connectionTimeout);
            map.put("soTimeout", soTimeout);
            map.put("leftRetry", leftRetry);

            if (headers != null && headers.size() > 0) {
                map.put("headers", headers);
            }

            if (bodyPairs != null && bodyPairs.size() > 0) {
                map.put("bodyPairs", bodyPairs);
            }

            return StrUtil.mapToJson(map).toString();
        }

        /**
         * Overwrites only the fields whose keys are present, leaving constructor defaults for the
         * rest. The casts depend on the value types StrUtil.jsonToMapSet yields; a mismatch throws
         * ClassCastException, which checkResend catches, and the item is skipped.
         */
        public void unmarshal(String strJson) throws JSONException {
            Map<String, Object> map = StrUtil.jsonToMapSet(strJson);

            UniSdkUtils.d(TAG, "unmarshal strJson=" + strJson);
            UniSdkUtils.d(TAG, "unmarshal map=" + map);

            if (map.containsKey("id")) {
                id = (String) map.get("id");
            }
            if (map.containsKey("bSync")) {
                bSync = (Boolean) map.get("bSync");
            }
            if (map.containsKey("method")) {
                method = (String) map.get("method");
            }
            if (map.containsKey("url")) {
                url = (String) map.get("url");
            }
            if (map.containsKey("bodyStr")) {
                bodyStr = (String) map.get("bodyStr");
            }
            if (map.containsKey("keyRSA")) {
                keyRSA = (String) map.get("keyRSA");
            }
            if (map.containsKey("transParam")) {
                transParam = (String) map.get("transParam");
            }
            if (map.containsKey("connectionTimeout")) {
                connectionTimeout = (Integer) map.get("connectionTimeout");
            }
            if (map.containsKey("soTimeout")) {
                soTimeout = (Integer) map.get("soTimeout");
            }
            if (map.containsKey("leftRetry")) {
                leftRetry = (Integer) map.get("leftRetry");
            }
            if (map.containsKey("headers")) {
                headers = (TreeMap<String, String>) map.get("headers");
            }
            if (map.containsKey("bodyPairs")) {
                bodyPairs = (TreeMap<String, String>) map.get("bodyPairs");
            }
        }
    };

    /**
     * The constructor appends the queue name, so log lines show which queue wrote them.
     */
    private String TAG = "UniSDK HTTPQ_";

    private ExecutorService m_executorService;
    /**
     * The executor's own work queue, so close and addItem see exactly the runnables waiting to
     * run.
     */
    private LinkedBlockingQueue<Runnable> linkedQueue;

    private String              m_name;
    private Context             m_context;
    private HTTPCallback m_callback;

    /**
     * One core and one maximum thread over an unbounded queue means requests run strictly one
     * after another in submission order.
     */
    public HTTPQueue(String name, int capacity) {
        TAG += name;
        m_name = name;

        linkedQueue = new LinkedBlockingQueue<>();
        m_executorService = new ThreadPoolExecutor(1, 1, 0,
                TimeUnit.MILLISECONDS, linkedQueue);
    }

    /**
     * Returns the queue for name, creating it on first use; holding the lock across lookup and
     * insert makes concurrent callers share one instance. After clear, a fresh map and lock are
     * made here.
     */
    public static HTTPQueue getInstance(String name) {
        if (s_instances == null) {
            s_instances = new TreeMap<String, HTTPQueue>();
        }
        if (s_lock == null) {
            s_lock = new ReentrantLock();
        }
        s_lock.lock();
        HTTPQueue instProp = null;
        if (s_instances.containsKey(name)) {
            instProp = s_instances.get(name);
        }
        if (instProp == null) {
            instProp = new HTTPQueue(name, 0);
            s_instances.put(name, instProp);
        }
        s_lock.unlock();

        return instProp;
    }

    /**
     * The only way to create a QueueItem from outside the class, because its constructor is
     * private.
     */
    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public void setCapacity(int capacity) {
    }

    /**
     * 初始化HTTPQueue
     * ctx : 上下文对象
     * callback : 请求结果回调
     */
    public void init(Context ctx, HTTPCallback callback) {

        UniSdkUtils.i(TAG, "init, ctx=" + ctx);

        // Only the first call with a context stores the callback and replays saved items; later
        // calls replace only the context, keep the first callback and do not replay again. A first
        // call with a null context stores the callback, but checkResend then does nothing.
        if (m_context != null) {
            m_context = ctx;
            UniSdkUtils.w(TAG, "set context again");
        } else {
            m_context = ctx;
            m_callback = callback;
            checkResend();
        }
    }

    /**
     * 关闭队列：将尚未发送的请求id记入补发列表，并停止线程池
     */
    public void close() {
        UniSdkUtils.i(TAG, "close");
        try {
            // Each waiting item is stored as JSON and its id collected so the next checkResend can
            // replay it; the item currently running is not in linkedQueue.
            if (null != linkedQueue && !linkedQueue.isEmpty()) {
                Iterator<Runnable> it = linkedQueue.iterator();
                String resendIds = "";

                while (it.hasNext()) {
                    QueueItemRunnable itemRunnable = (QueueItemRunnable) it.next();
                    QueueItem item = itemRunnable.mItem;

                    if (!TextUtils.isEmpty(resendIds)) {
                        resendIds += ",";
                    }
                    resendIds += item.id;

                    if (null != m_context) {
                        try {
                            getSharedPref().edit().putString(KEY_QUEUE_ITEM_PREFIX + item.id, item.marshal()).commit();
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "item.marshal()：" + e.getMessage());
                        }
                    }
                }

                // Appends to, rather than replaces, ids already on the list, e.g. stored "a" plus
                // pending "b,c" becomes "a,b,c".
                if (!TextUtils.isEmpty(resendIds) && null != m_context) {
                    String str = getSharedPref().getString(KEY_QUEUE_RESEND, "");
                    if (!TextUtils.isEmpty(str)) {
                        str += ",";
                    }
                    str += resendIds;

                    getSharedPref().edit().putString(KEY_QUEUE_RESEND, str).commit();
                }

                linkedQueue.clear();
            }

            if (null != m_executorService) {
                // shutdownNow attempts to interrupt the running send and stops the executor from
                // accepting work, so addItem drops every later item on this instance, which
                // getInstance keeps returning.
                m_executorService.shutdownNow();
            }
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "close exception：" + e.getMessage());
        }
    }


    /**
     * Shuts down every queue's executor, letting already-queued requests still run, but unlike
     * close it saves nothing for replay; then drops the instance map and lock.
     */
    public static void clear() {
        if (s_instances != null) {
            for (HTTPQueue queue : s_instances.values()) {
                if (queue != null && queue.m_executorService != null) {
                    queue.m_executorService.shutdown();
                }
            }
            s_instances.clear();
            s_instances = null;
        }

        if (s_lock != null) {
            s_lock = null;
        }
    }

    /**
     * 空实现
     */
    public void onNetworkConnected() {
    }

    /**
     * 读取持久化的补发列表，将有效的请求重新加入队列
     */
    public void checkResend() {
        UniSdkUtils.i(TAG, "checkResend");

        // Without a context nothing is read. The list is emptied before the replayed items are
        // queued, so ids that handleResponse appends while those items are sent are kept rather
        // than wiped.
        if (null != m_context) {
            String str = getSharedPref().getString(KEY_QUEUE_RESEND, "");
            getSharedPref().edit().putString(KEY_QUEUE_RESEND, "").commit();

            if (!TextUtils.isEmpty(str)) {
                // Each id's stored JSON is loaded into a fresh item; ids with no stored entry are
                // skipped.
                String[] ids = str.split(",");
                for (String id : ids) {
                    String strItem = getSharedPref().getString(KEY_QUEUE_ITEM_PREFIX + id, "");
                    if (!TextUtils.isEmpty(strItem)) {
                        QueueItem item = NewQueueItem();
                        try {
                            item.unmarshal(strItem);

                            // 无效的请求直接放弃
                            if (TextUtils.isEmpty(item.method)) {
                                UniSdkUtils.d(TAG, "checkResend, item.method empty, ship");
                                continue;
                            }
                            // A POST with neither a raw body nor form pairs is treated as invalid
                            // and not queued.
                            if("POST".equalsIgnoreCase(item.method) && TextUtils.isEmpty(item.bodyStr) && (item.bodyPairs == null || item.bodyPairs.isEmpty())){
                                UniSdkUtils.d(TAG, "checkResend, item null, ship");
                                continue;
                            }

                            UniSdkUtils.d(TAG, "checkResend, itemId=" + item.id);
                            // Replayed items pass the same capacity and shutdown checks as new
                            // ones and run after anything already queued.
                            addItem(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取本队列的SharedPreferences
     * @return SharedPreferences对象
     */
    private SharedPreferences getSharedPref() {
        // Each queue name has its own preferences file, "HTTPQ_" plus the name, so queues never
        // share replay lists; m_context must be set, which every caller here checks first.
        return m_context.getSharedPreferences("HTTPQ_" + m_name, Context.MODE_PRIVATE);
    }

    /**
     * 封装post请求的接口
     * @param url 请求地址
     * @param body 数据信息，json字符串
     * @param sync 同步标记
     * @param headers 请求消息头
     */
    public void post(String url, String body, Boolean sync, Map<String, String> headers) {
        UniSdkUtils.i(TAG, String.format("post, url=%s, bodyStr=%s", url, body));
        QueueItem item = NewQueueItem();
        item.method = METHOD_POST;
        item.url = url;
        item.setBody(body);
        item.bSync = sync;
        // setHeaders runs after setBody, so a Content-type in the caller's headers replaces the
        // JSON one.
        item.setHeaders(headers);
        addItem(item);
    }

    /**
     * 封装post请求的接口
     * @param url 请求地址
     * @param body 表单键值对
     * @param sync 同步标记
     * @param headers 请求消息头
     */
    public void post(String url, Map<String, String> body, Boolean sync, Map<String, String> headers) {
        UniSdkUtils.i(TAG, String.format("post, url=%s, bodyPairs=%s", url, body));
        QueueItem item = NewQueueItem();
        item.method = METHOD_POST;
        item.url = url;
        // A null map still sets the form Content-type; HTTPDo then sends no body.
        item.setBody(body);
        item.bSync = sync;
        item.setHeaders(headers);
        addItem(item);
    }

    /**
     * 封装get请求的接口
     * @param url 请求地址
     * @param sync 同步标记
     * @param headers 请求消息头
     */
    public void get(String url, Boolean sync, Map<String, String> headers) {
        UniSdkUtils.i(TAG, "get, url=" + url);
        QueueItem item = NewQueueItem();
        item.method = METHOD_GET;
        item.url = url;
        item.bSync = sync;
        item.setHeaders(headers);
        addItem(item);
    }

    /**
     * 封装get请求的接口
     * @param urlBase 请求地址，参数会拼接在其后
     * @param data 请求参数键值对
     * @param sync 同步标记
     * @param headers 请求消息头
     */
    public void get(String urlBase, Map<String, String> data, Boolean sync, Map<String, String> headers) {
        UniSdkUtils.i(TAG, String.format("get, url=%s, params=%s", urlBase, data));
        QueueItem item = NewQueueItem();
        item.method = METHOD_GET;
        String url = urlBase;
        if (!url.endsWith("?")) {
            url += "?";
        }
        String strParam = StrUtil.createLinkString(data, true, true);
        url += strParam;
        item.url = url;
        item.bSync = sync;
        item.setHeaders(headers);
        addItem(item);
    }

    /**
     * 添加item进入队列中，发送的时候从队列取出item发送
     * @param item 请求内容
     */
    public void addItem(QueueItem item) {
        UniSdkUtils.d(TAG, "addItem, item=" + item);
        // A rejected item is dropped with only a log line, and its callback is never called.
        if (null == linkedQueue || linkedQueue.size() > CAPACITY) {
            UniSdkUtils.d(TAG, "linkedQueue full");
            return;
        }

        if (null == m_executorService) {
            UniSdkUtils.e(TAG, "ExecutorService null");
            return;
        }

        // True after close or clear, so items submitted then are dropped in the same way.
        if (m_executorService.isShutdown() || m_executorService.isTerminated()) {
            UniSdkUtils.e(TAG, "ExecutorService have shutdown");
            return;
        }

        // The first item starts the worker thread directly; once that thread exists, every item
        // waits in linkedQueue.
        try {
            m_executorService.execute(new QueueItemRunnable(item));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "ExecutorService.execute exception:" + e.getMessage());
        }
    }

    private void send(QueueItem item) {
        UniSdkUtils.d(TAG, "send itemId:" + item.id);
        // 发送数据前，存持久化
        try {
            String str = item.marshal();
            if (!TextUtils.isEmpty(str)) {
                if (null != m_context) {
                    getSharedPref().edit().putString(KEY_QUEUE_ITEM_PREFIX + item.id, str).commit();
                }
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "item.marshal()：" + e.getMessage());
        }

        String strResp = HTTPDo(item);
        boolean bResend = false;
        // processResult receives "" when the request failed or the server answered an error
        // status, and returns true to ask for a later resend.
        HTTPCallback callback = (item.callback != null ? item.callback : m_callback);
        if (null != callback) {
            bResend = callback.processResult(strResp, item.transParam);
        }
        handleResponse(item, bResend);
    }

    private void handleResponse(QueueItem item, boolean bResend) {
        UniSdkUtils.d(TAG, String.format("handleResponse, item.id=%s, bResend=%s", item.id, bResend));
        // leftRetry counts down from 5; e.g. an item at 1 drops to 0 and is saved once more, and
        // if the callback asks again it reaches the else branch and is given up. The item is not
        // sent now; it waits on the resend list until checkResend runs.
        if (bResend && item.leftRetry > 0) {
            item.leftRetry--;
            String strJson = "";
            try {
                strJson = item.marshal();
                UniSdkUtils.d(TAG, "item to resend:" + strJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != m_context) {
                if (!TextUtils.isEmpty(strJson)) {
                    String queueResend = getSharedPref().getString(KEY_QUEUE_RESEND, "");
                    if (!TextUtils.isEmpty(queueResend)) {
                        queueResend += ",";
                    }
                    queueResend += item.id;
                    getSharedPref().edit().putString(KEY_QUEUE_RESEND, queueResend).commit();
                    getSharedPref().edit().putString(KEY_QUEUE_ITEM_PREFIX + item.id, strJson).commit();
                } else {
                    getSharedPref().edit().remove(KEY_QUEUE_ITEM_PREFIX + item.id).commit();
                }
            }
        } else {
            if (bResend && item.leftRetry <= 0) {
                UniSdkUtils.e(TAG, "reach max retry limit, give up");
            }
            // Reached on success, when no resend is wanted, or when retries are spent; the stored
            // copy is deleted in each case.
            if (null != m_context) {
                getSharedPref().edit().remove(KEY_QUEUE_ITEM_PREFIX + item.id).commit();
            }
        }
    }

    /**
     * 执行HTTP请求，返回响应内容
     */
    private String HTTPDo(QueueItem item) {

        UniSdkUtils.i(TAG, "HTTPDo");
        HttpURLConnection con = null;
        String strResp = "";

        try {
            URL url = new URL(item.url);
            // Scheme is chosen by prefix; an "https" URL opens an HttpsURLConnection, so the cast
            // holds.
            if (item.url.trim().startsWith("https")) {
                con = (HttpsURLConnection) url.openConnection();
            } else {
                con = (HttpURLConnection) url.openConnection();
            }
            con.setReadTimeout(item.soTimeout);       //设置从主机读取数据超时
            con.setConnectTimeout(item.connectionTimeout);    //设置连接主机超时
            // Any method other than POST, compared case-insensitively, is sent as GET.
            if (METHOD_POST.equalsIgnoreCase(item.method)) {
                con.setRequestMethod("POST");
                con.setDoOutput(true);    //post方式新增该条
            } else {
                con.setRequestMethod("GET");
                con.setUseCaches(false);
            }
            // Headers, including the Content-type set by setBody, must be applied before
            // getOutputStream starts the request.
            if (item.headers != null && !item.headers.isEmpty()) {
                for (Map.Entry<String, String> entry : item.headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (METHOD_POST.equalsIgnoreCase(item.method)) {
                // post数据的格式有两种：类似get方式的键值对字符串，以及json字符串格式
                if (!TextUtils.isEmpty(item.bodyStr)) {
                    OutputStream out = con.getOutputStream();
                    out.write(item.bodyStr.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                } else if (null != item.bodyPairs && item.bodyPairs.size() > 0) {
                    // Pairs go out in the map's iteration order (sorted when it is a TreeMap) as a
                    // form string; e.g. {a="1 2", b=""} becomes "a=1+2&b=", an empty value leaving
                    // only the "=".
                    StringBuilder sbData = new StringBuilder();
                    for (Map.Entry<String, String> entry : item.bodyPairs.entrySet()) {
                        if (sbData.length() > 0) {
                            sbData.append("&");
                        }
                        sbData.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        sbData.append("=");
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            sbData.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    }
                    String strSend = sbData.toString();
                    // With an RSA key the encoded form string is replaced by Crypto.rsaEncrypt's
                    // result and marked with an "Encryption: rsa" header, set before the output
                    // stream opens.
                    if (!TextUtils.isEmpty(item.keyRSA)) {
                        strSend = Crypto.rsaEncrypt(strSend.getBytes("UTF-8"), item.keyRSA);
                        con.setRequestProperty("Encryption", "rsa");
                    }

                    OutputStream out = con.getOutputStream();
                    out.write(strSend.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                }
            }
            // The status code is only logged; getInputStream throws for error statuses, so those
            // end in the catch with strResp left empty.
            int httpRspCode = con.getResponseCode();
            UniSdkUtils.d(TAG, "httRequst code:" + httpRspCode);
            InputStream is = con.getInputStream();
            if (is != null) {
                strResp = readHttpResponse(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "httPost exception:" + e.getMessage());
        } finally {
            // Disconnecting in finally releases the connection on success and on any exception.
            if (con != null) {
                con.disconnect();
                con = null;
            }
        }

        UniSdkUtils.d(TAG, String.format("HTTPDo, strResp=%s, item=%s", strResp, item));
        return strResp;
    }

    private String readHttpResponse(InputStream is) {
        String result = "";
        try {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            byte[] b = new byte[2048];
            int n;

            // Reads in 2048-byte chunks until end of stream, then decodes all bytes at once as
            // UTF-8 so multi-byte characters split across chunks stay intact; a read error yields
            // an empty string.
            while ((n = is.read(b, 0, b.length)) != -1) {
                arrayOutputStream.write(b, 0, n);
            }
            arrayOutputStream.flush();
            result = arrayOutputStream.toString("UTF-8");
            is.close();
            arrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "readHttpResponse exception:" + e.getMessage());
        }
        return result;
    }
}
