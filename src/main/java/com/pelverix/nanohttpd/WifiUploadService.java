/*
 * Serves uploads, the book list and deletions over plain HTTP/1.1, with one thread per connection.
 * start records the callback and the address to show, opens the listening socket and starts a
 * daemon accept thread. Each accepted socket gets its own daemon thread, which parses one request,
 * buffers the whole body and routes it. Work that needs the app, such as the book list or a saved
 * file, goes through callOnMain, which runs the UploadCallback on the main looper and blocks the
 * connection thread until it answers. The static socket, callback and host are shared by these
 * threads under the class lock, and closing the socket ends the accept loop.
 */
package com.pelverix.nanohttpd;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.IOUtil;
import com.pelverix.model.FontStyle;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Wi-Fi 传书：在本机所有网络接口上开一个小 HTTP 服务(显示 Wi-Fi 地址，没有时为回环地址)，网页上传的书保存到下载目录后交给 UploadCallback 导入。
 * <pre>
 * GET  /                 上传页面
 * GET  /files            本地书列表(JSON)
 * POST /upload           multipart/form-data 上传；或 /upload?name=文件名，请求体为文件内容
 * POST /delete?name=文件名 删除一本书
 * </pre>
 * 启动结果以 EVENT_WIFI_SERVICE 事件(extra: started、url)发给回调所在的界面。
 */
public class WifiUploadService {

    private static final String TAG = "WifiUploadService";
    public static final int DEFAULT_PORT = 8090;
    /**
     * Largest Content-Length accepted: 64 × 1024 × 1024 = 67108864 bytes. The whole body is held
     * in memory, so a request near this size needs that much heap.
     */
    private static final int MAX_BODY = 64 * 1024 * 1024;

    /**
     * Set by a successful open and cleared by closeServer, always under the class lock; isRunning
     * treats a closed socket as stopped.
     */
    private static ServerSocket serverSocket;
    private static Thread serverThread;
    /**
     * Read by callOnMain under the class lock; while it is null, callback calls are skipped and
     * return null.
     */
    private static UploadCallback callback;
    /**
     * The address getUrl shows; start refreshes it, and it falls back to loopback when no Wi-Fi
     * address is found.
     */
    private static String host = "127.0.0.1";
    /**
     * Bound to the main looper so that connection threads can run callbacks on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    public static synchronized int getPort() {
        // Returns -1 when stopped; otherwise the bound port, which is not 8090 when open had to
        // fall back.
        return isRunning() ? serverSocket.getLocalPort() : -1;
    }

    public static synchronized String getUrl() {
        return isRunning() ? "http://" + host + ":" + serverSocket.getLocalPort() + "/" : null;
    }

    /** 启动(已启动时只换回调)，结果以事件通知 */
    public static void start(final UploadCallback cb, Activity activity) {
        boolean started;
        synchronized (WifiUploadService.class) {
            callback = cb;
            // Host is refreshed on every call, so the URL shown follows the current Wi-Fi address
            // even when the server keeps running.
            host = wifiAddress(activity);
            if (!isRunning()) {
                try {
                    serverSocket = open(DEFAULT_PORT);
                    // The loop gets this exact socket rather than the static field, so it keeps
                    // watching its own socket after the field is cleared or replaced.
                    final ServerSocket ss = serverSocket;
                    serverThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            acceptLoop(ss);
                        }
                    }, "wifi-upload");
                    // Daemon, so the thread does not keep the JVM from exiting.
                    serverThread.setDaemon(true);
                    serverThread.start();
                } catch (IOException e) {
                    Log.w(TAG, "start failed", e);
                    // Cleared on failure so that isRunning reports false and the event carries
                    // started=false.
                    serverSocket = null;
                }
            }
            started = isRunning();
        }
        // Posted outside the lock; notifyState calls getUrl, which takes the lock again.
        notifyState(cb, started);
    }

    public static synchronized void stop(Activity activity) {
        // Closing the socket makes the blocked accept throw SocketException, which ends
        // acceptLoop; connections already open finish on their own.
        closeServer();
        callback = null;
    }

    /** 主界面回到前台时检查：界面已关闭则停止服务 */
    public static void checkState(Activity activity) {
        synchronized (WifiUploadService.class) {
            // A null activity counts as finishing; unlike start, this posts no state event.
            if (isRunning() && (activity == null || activity.isFinishing())) {
                closeServer();
                callback = null;
            }
        }
    }

    private static void closeServer() {
        IOUtil.closeQuietly(serverSocket);
        serverSocket = null;
        // The thread is not joined; it exits once accept fails on the closed socket.
        serverThread = null;
    }

    private static ServerSocket open(int port) throws IOException {
        try {
            return new ServerSocket(port, 16);
        } catch (IOException e) {
            // Port 0 asks the system for any free port, so a busy 8090 still gives a server; if
            // this also fails, the IOException reaches start.
            return new ServerSocket(0, 16);
        }
    }

    /** 本机的 Wi-Fi 地址，取不到时为回环地址 */
    private static String wifiAddress(Activity activity) {
        try {
            // getIpAddress packs the address into an int with the first octet in the lowest byte;
            // 0 means there is no address.
            int ip = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            if (ip != 0) {
                // Reads the bytes from low to high, so 0x0100A8C0 gives 192.168.0.1. The last
                // shift is unsigned, which keeps an octet of 128 or more from turning negative.
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
            }
        } catch (Exception e) {
            Log.w(TAG, "no wifi address", e);
        }
        return "127.0.0.1";
    }

    private static void notifyState(UploadCallback cb, boolean started) {
        // The target comes from the callback's class; it is null when there is no callback.
        BaseEvent event = new BaseEvent(cb == null ? null : BaseActivity.findLocation(cb.getClass()),
                SettingService.EVENT_WIFI_SERVICE);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("started", String.valueOf(started));
        String url = getUrl();
        if (url != null) {
            extra.put("url", url);
        }
        event.setExtra(extra);
        BaseApplication.postEvent(event, 0);
    }

    // ---------------- HTTP ----------------

    private static void acceptLoop(ServerSocket ss) {
        // Runs until this socket is closed; a socket opened by a later start gets its own loop.
        while (!ss.isClosed()) {
            try {
                final Socket socket = ss.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                }, "wifi-upload-conn");
                t.setDaemon(true);
                t.start();
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                Log.w(TAG, "accept failed", e);
            }
        }
    }

    /**
     * Reads one line byte by byte, dropping every CR and stopping at LF, so both CRLF and bare LF
     * endings work; bytes are decoded as UTF-8.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                buf.write(b);
            }
        }
        // A blank line that ends in LF returns an empty string, which handle takes as the end of
        // the headers; null comes only from EOF with nothing read.
        if (b == -1 && buf.size() == 0) {
            return null;
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void handle(Socket socket) {
        try {
            // Each read blocks for at most 30 seconds; a stalled client raises
            // SocketTimeoutException, which the catch below logs.
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            // For example, POST /upload?name=a.txt HTTP/1.1 splits into method, target and
            // version; fewer than two parts gets a 400.
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                respond(out, 400, "text/plain", "bad request");
                return;
            }
            String method = parts[0].toUpperCase(Locale.US);
            String target = parts[1];
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            // Header names are lower-cased for lookup, a repeated header keeps its last value, and
            // lines with no colon after the first character are skipped.
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String path = target;
            Map<String, String> query = new HashMap<String, String>();
            int q = target.indexOf('?');
            // Query pairs are URL-decoded, so ?name=a%20b.txt gives a b.txt. Pairs with no = or
            // with an empty key are dropped, and the path itself is not decoded.
            if (q >= 0) {
                path = target.substring(0, q);
                for (String kv : target.substring(q + 1).split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            // Without a Content-Length header the body stays empty.
            byte[] body = new byte[0];
            String len = headers.get("content-length");
            if (len != null) {
                // A non-numeric length throws; the catch below logs it, and the socket closes with
                // no response.
                int n = Integer.parseInt(len.trim());
                if (n < 0 || n > MAX_BODY) {
                    respond(out, 413, "text/plain", "too large");
                    return;
                }
                body = readFully(in, n);
            }
            route(method, path, query, headers, body, out);
        } catch (Exception e) {
            Log.w(TAG, "request failed", e);
        } finally {
            // Every connection is closed after one request, which matches the Connection: close
            // header that respond writes.
            IOUtil.closeQuietly(socket);
        }
    }

    /**
     * Loops because read may return fewer bytes than asked for; a stream that ends before n bytes
     * throws.
     */
    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] data = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(data, off, n - off);
            if (r < 0) {
                throw new IOException("unexpected end of body");
            }
            off += r;
        }
        return data;
    }

    private static void route(String method, String path, Map<String, String> query, Map<String, String> headers,
                              byte[] body, OutputStream out) throws Exception {
        // Method and path must match exactly, so GET /files/ or HEAD / falls through to 404.
        if ("GET".equals(method) && ("/".equals(path) || "/index.html".equals(path))) {
            respond(out, 200, "text/html; charset=utf-8", PAGE);
        } else if ("GET".equals(method) && "/files".equals(path)) {
            String json = callOnMain(new Caller<String>() {
                @Override
                public String call(UploadCallback cb) {
                    return cb.getLocalBooksJson();
                }
            });
            // Null comes from a missing callback, a failed callback, a timeout or a null answer;
            // the page then gets an empty array.
            respond(out, 200, "application/json; charset=utf-8", json == null ? "[]" : json);
        } else if ("POST".equals(method) && "/upload".equals(path)) {
            String contentType = headers.get("content-type");
            String saved;
            // The content type is checked without regard to case; any other type is treated as a
            // raw body named by ?name=.
            if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
                saved = saveMultipart(contentType, body);
            } else {
                saved = saveFile(query.get("name"), body);
            }
            // Null means nothing was saved: the name was missing, the extension was refused, or no
            // part had a usable file.
            if (saved == null) {
                respond(out, 400, "application/json; charset=utf-8",
                        "{\"ok\":false,\"msg\":\"只能上传书籍(txt、epub、pdf、ebk2、umd、mobi)或字体(ttf、otf、ttc)文件\"}");
            } else {
                respond(out, 200, "application/json; charset=utf-8", "{\"ok\":true,\"name\":\"" + jsonEscape(saved) + "\"}");
            }
        } else if ("POST".equals(method) && "/delete".equals(path)) {
            final String name = query.get("name");
            if (name == null || name.length() == 0) {
                respond(out, 400, "application/json", "{\"ok\":false}");
                return;
            }
            callOnMain(new Caller<Void>() {
                @Override
                public Void call(UploadCallback cb) {
                    cb.onBookRemoved(name);
                    return null;
                }
            });
            // Answers ok even without a callback, because callOnMain then just returns null.
            respond(out, 200, "application/json", "{\"ok\":true}");
        } else {
            respond(out, 404, "text/plain", "not found");
        }
    }

    /**
     * Splits the buffered body on the boundary and saves each part that has a filename. Returns
     * the name of the last file saved, or null if none was saved.
     */
    private static String saveMultipart(String contentType, byte[] body) throws IOException {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) {
            return null;
        }
        // Takes everything after boundary=, so boundary=abc gives the delimiter --abc; the next
        // step removes surrounding quotes.
        String boundary = contentType.substring(bi + 9).trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String last = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // Two dashes right after a delimiter mark the closing one, as in --abc--, and end the
            // scan.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // A part's headers end at its first blank line; the part's data starts right after.
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) {
                break;
            }
            // Drops the CRLF before the next delimiter; for example, data starting at 100 with
            // next at 110 keeps bytes 100 to 107.
            int dataEnd = next - 2;
            String filename = null;
            // Only the quoted filename="..." form is read, and fi + 10 skips those 10 characters;
            // parts without it, such as plain form fields, are skipped.
            int fi = partHeaders.indexOf("filename=\"");
            if (fi >= 0) {
                int fe = partHeaders.indexOf('"', fi + 10);
                if (fe > fi) {
                    filename = partHeaders.substring(fi + 10, fe);
                }
            }
            if (filename != null && filename.length() > 0 && dataEnd >= dataStart) {
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String saved = saveFile(filename, data);
                if (saved != null) {
                    last = saved;
                }
            }
            pos = next;
        }
        return last;
    }

    /**
     * A plain byte search that returns the first index at or after from where the whole pattern
     * matches, or -1. A negative from is treated as 0, and a pattern longer than the data never
     * matches.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** 字体保存到字体目录，书(txt、epub、pdf、ebk2、umd、mobi)保存到下载目录的 upload 子目录，并通知回调；返回保存的文件名，其它文件不收，返回 null */
    private static String saveFile(String name, byte[] data) throws IOException {
        if (name == null) {
            return null;
        }
        final String filename = new File(name.replace('\\', '/')).getName();
        // Empty names and names that start with a dot, such as .txt, are refused.
        if (filename.length() == 0 || filename.startsWith(".")) {
            return null;
        }
        // Matching uses the lower-cased name, so A.TXT is accepted; the name has to end with one
        // of the listed extensions.
        boolean font = filename.toLowerCase().matches(".*\\.(ttf|otf|ttc)");
        if (!font && !filename.toLowerCase().matches(".*\\.(txt|epub|pdf|ebk2|umd|mobi)")) {
            return null;
        }
        File dir = font ? FontStyle.getFontDir(BaseApplication.getBaseInstance())
                : new File(PathUtil.getDownloadDir(), "upload");
        // If the directory cannot be created this throws, and the request ends with no response.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        final File file = new File(dir, filename);
        // A file of the same name is overwritten.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(data);
        } finally {
            fos.close();
        }
        // Runs only after the file is fully written and closed, and waits up to 10 seconds for the
        // callback.
        callOnMain(new Caller<Void>() {
            @Override
            public Void call(UploadCallback cb) {
                cb.onFontOrFileAdded(filename, file.getAbsolutePath());
                return null;
            }
        });
        // Returned even when no callback is set or the callback failed.
        return filename;
    }

    /**
     * Lets callOnMain run any UploadCallback method on the main thread and bring its result back.
     */
    private interface Caller<T> {
        T call(UploadCallback cb);
    }

    /** 在主线程调用回调并等待结果(最多 10 秒) */
    private static <T> T callOnMain(final Caller<T> caller) {
        final UploadCallback cb;
        synchronized (WifiUploadService.class) {
            // Read once under the lock, so a concurrent stop cannot clear it between the null
            // check and the call.
            cb = callback;
        }
        if (cb == null) {
            return null;
        }
        // A one-element array carries the result out of the Runnable; the latch makes that write
        // visible once countDown runs.
        final Object[] result = new Object[1];
        final java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = caller.call(cb);
                } catch (Exception e) {
                    Log.w(TAG, "callback failed", e);
                } finally {
                    // Counted down in finally so that a throwing callback still releases the
                    // waiting thread.
                    latch.countDown();
                }
            }
        });
        try {
            // After a timeout the result is still null, so the caller gets null; the posted
            // callback may still run later.
            latch.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again rather than dropping it.
            Thread.currentThread().interrupt();
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private static String jsonEscape(String s) {
        // Escapes only backslash and double quote, so a"b.txt becomes a\"b.txt; control characters
        // are left as they are.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void respond(OutputStream out, int code, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Maps the codes used here to reason phrases; any other code gets Bad Request.
        String status = code == 200 ? "OK" : code == 404 ? "Not Found" : code == 413 ? "Payload Too Large" : "Bad Request";
        String head = "HTTP/1.1 " + code + " " + status + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + data.length + "\r\n"
                + "Connection: close\r\n\r\n";
        // The head is written as ISO-8859-1 and the body as UTF-8, and Content-Length counts the
        // UTF-8 bytes.
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }

    /**
     * Upload page: the form posts multipart data to /upload, and the script fetches /files and
     * lists each entry's title, or its fileName when the title is missing.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>WiFi传书</title></head>"
            + "<body><h2>WiFi传书</h2>"
            + "<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">"
            + "<input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"上传\"></form>"
            + "<p>支持 txt、epub、pdf、umd、mobi 等格式。</p>"
            + "<h3>已有书籍</h3><ul id=\"list\"></ul>"
            + "<script>fetch('/files').then(function(r){return r.json();}).then(function(a){"
            + "var ul=document.getElementById('list');a.forEach(function(b){var li=document.createElement('li');"
            + "li.textContent=(b.title||b.fileName);ul.appendChild(li);});});</script>"
            + "</body></html>";
}
