package ru.vellanix.proximabox.screens.player.debug.proxy;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;
import okio.Okio;

public final class ProxyServer {
    private static final String TAG = "ProxyServer";
    static final boolean ENABLE_CONNECTION_KEEP_ALIVE = true;

    /**
     * Both flags are read on each playlist fetch, so a setter takes effect from the next playlist
     * onward.
     */
    private boolean extTargetDurationFix = true;
    private boolean extInfFloatNumberFix = false;

    /**
     * Shared between threads: Parser fills it when a playlist is fetched, and
     * processSegmentResponse reads durations and the key URI from it.
     */
    private final HlsPlaylist playlist;
    private final OkHttpClient mOkHttpClient;
    private final ExecutorService pool;
    private ServerSocket serverSocket;
    /**
     * shutdown is permanent once set. running covers one open() and is cleared by the caller or by
     * the accept loop, so both fields are volatile for cross-thread visibility.
     */
    private volatile boolean shutdown;
    private volatile boolean running;

    /**
     * As a network interceptor it sees each hop, so every redirect response is reported with the
     * URL of the request that received it.
     */
    private final Interceptor mRedirectHandlerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            final Response response = chain.proceed(chain.request());
            if (response.isRedirect()) {
                invokeDebugListenerOnRedirect(response.request().url().toString());
            }
            return response;
        }
    };

    private Listener listener;

    public ProxyServer(Listener logListener) {
        this.listener = logListener;
        this.playlist = new HlsPlaylist(200);
        // One cached pool runs the accept loop, one task per connection and one per request, so
        // its thread count grows with concurrent traffic.
        this.pool = Executors.newCachedThreadPool();

        mOkHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(mRedirectHandlerInterceptor).build();
    }

    private class ThreadTask implements Runnable {
        /**
         * Captures the socket when the task is created. After open() replaces it, closing the old
         * socket makes this loop's accept throw and end.
         */
        private final ServerSocket server = serverSocket;

        @Override
        public void run() {
            try {
                while (running) {
                    final Socket socket = server.accept();

                    // A connection accepted after shutdown ends the loop without being served.
                    if (isShutdown())
                        break;

                    pool.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                                final OutputStream outputStream = socket.getOutputStream();

                                StringBuilder sb = new StringBuilder(1024);
                                String input;

                                // Each request header block ends with an empty line
                                while ((input = reader.readLine()) != null) {
                                    if (input.isEmpty()) {
                                        // A keep-alive connection can carry several requests, and
                                        // each header block is handed to process in turn until the
                                        // client closes its side.
                                        process(outputStream, sb.toString());
                                        sb = new StringBuilder(1024);
                                    } else {
                                        sb.append(input).append("\r\n");
                                    }
                                }

                                reader.close();
                                outputStream.close();
                                socket.close();

                            } catch (Exception e) {
                                Logger.log(e);
                                ProxyServerUtility.close(socket);
                            }
                        }
                    });
                }

            } catch (Exception e) {
                Logger.log(e);
            }

            // running is cleared only if no newer socket has replaced this loop's socket, so an
            // old loop ending does not mark a newer server as stopped.
            if (server == serverSocket)
                running = false;
        }
    }

    /**
     * The path holds the base64url of the upstream URL plus an optional extension. Cutting at the
     * last dot removes that extension, since the URL_SAFE alphabet has no '.'. Decoding happens
     * before the method check, and any exception goes back to the connection task, which closes
     * the socket.
     */
    private void process(OutputStream outputStream, String headerString) throws Exception {
        final HttpHeader header = HttpHeader.parse(headerString.getBytes());
        String reqPath = header.getRequestPath();

        int extPosition = reqPath.lastIndexOf('.');
        final String url;

        if (extPosition != -1)
            url = Utility.base64UrlDecode(reqPath.substring(0, extPosition));
        else
            url = Utility.base64UrlDecode(reqPath);

        if (!header.isGetMethod()) {
            // Requests other than GET get no response; their stream is simply closed.
            ProxyServerUtility.close(outputStream);
            return;
        }

        executeHttpRequest(url, outputStream);
    }

    private void executeHttpRequest(final String url, final OutputStream outputStream) {
        if (!isShutdown()) {
            // Runs the fetch in a separate task so the connection thread can return to reading the
            // next header block. After shutdown nothing is submitted.
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    executeHttpRequestInternal(url, outputStream);
                }
            });
        }
    }

    /**
     * A 2xx response is processed and its body closed. A non-2xx response or an exception goes to
     * processHttpFailure with the elapsed time, using the HTTP status or -1.
     * IllegalArgumentException covers builder.url rejecting the decoded text.
     */
    private void executeHttpRequestInternal(final String url, final OutputStream outputStream) {
        final Request.Builder builder = new Request.Builder()
                .get();

        Response response = null;

        final long startMillis = System.currentTimeMillis();
        long millis = 0;

        invokeDebugListenerOnStartViaHTTP(url);

        try {
            builder.url(url);
            final Call call = mOkHttpClient.newCall(builder.build());
            response = call.execute();

            if (response.isSuccessful()) {
                processHttpResponse(response, outputStream, url, startMillis);

                response.body().close();
            } else {
                millis = System.currentTimeMillis() - startMillis;

                processHttpFailure(response.code(), url, outputStream, null, millis);

                response.body().close();
            }
        } catch (IOException | IllegalArgumentException e) {
            // An IOException thrown while writing to the client also lands here, so it is reported
            // as a failure with code -1.
            millis = System.currentTimeMillis() - startMillis;

            processHttpFailure(-1, url, outputStream, e, millis);

            ProxyServerUtility.close(outputStream);

            if (response != null)
                response.body().close();
        }
    }

    private void invokeDebugListenerOnSegments() {

    }

    private void processHttpResponse(Response response, OutputStream outputStream, String url, long startMillis) throws IOException {
        // Whether a response counts as a playlist decides between buffering and rewriting the body
        // or streaming it through untouched.
        final boolean isPlaylist = ProxyServerUtility.isPlaylist(response.headers().toMultimap(), url);

        if (isPlaylist) {
            Log.e(TAG, "playlist detected " + url);
            processPlaylistResponse(response, outputStream, url, startMillis);
        } else {
            Log.e(TAG, "segment detected " + url);
            processSegmentResponse(response, outputStream, url, startMillis);
        }
    }

    private void processPlaylistResponse(Response response, OutputStream outputStream, String url, long startMillis) throws IOException {
        // The whole playlist is buffered because Parser needs every line. Its load time is
        // reported before rewriting, with a duration of 0.
        final byte[] bytes = response.body().bytes();

        final Data data = new ByteData(bytes);

        final long millis = System.currentTimeMillis() - startMillis;

        invokeDebugListenerOnLoadFromHTTP(true, url, data.getLength(), millis, 0);

        processPlaylist(outputStream, url, data);
    }

    private void processSegmentResponse(Response response, OutputStream outputStream, String url, long startMillis) throws IOException {
        // contentLength is -1 when the server sends no length, and that value is used for both the
        // header and the listener report.
        final long length = response.body().contentLength();
        final HttpHeader header = HttpHeader.createOk(length);

        ProxyServerUtility.write(outputStream, header);

        final BufferedSource source = response.body().source();
        // Copies the body straight to the client without holding it in memory.
        source.readAll(Okio.sink(outputStream));

        outputStream.flush();

        Log.e(TAG, "segment process completed " + url);

        String keyUrl = playlist.getKeyUri();

        // Key downloads are not reported as segments
        if (keyUrl == null || !url.contains(keyUrl)) {
            int duration = 0;

            // A duration is found only if an earlier parsed playlist listed this exact URL after
            // an #EXTINF; otherwise 0 is reported.
            HlsPlaylist.ChunkEntry entry = playlist.get(url);
            if (entry != null)
                duration = entry.durationTimeMs;

            invokeDebugListenerOnLoadFromHTTP(false, url, length, System.currentTimeMillis() - startMillis, duration);
        }
    }

    private void processPlaylist(final OutputStream outputStream, final String url, Data data) {
        try {
            // The port is read at call time. After shutdown serverSocket is null, and the
            // resulting exception is caught below, closing the client stream.
            data = Parser.encodePlaylist(data, url, playlist, serverSocket.getLocalPort(), extTargetDurationFix, extInfFloatNumberFix);

            HttpHeader header = HttpHeader.createOk(data.getLength());

            ProxyServerUtility.write(outputStream, header, data);
        } catch (Exception e) {
            Logger.log(e);
            ProxyServerUtility.close(outputStream);
        }
    }

    /**
     * Handles both non-2xx responses, where code is the status and error is null, and exceptions,
     * where code is -1.
     */
    private void processHttpFailure(int code, String url, OutputStream outputStream, Throwable error, long timeMs) {
        Logger.log(error);
        ProxyServerUtility.close(outputStream);
        Log.e(TAG, "Http fail " + code + " url " + url + " ");
        invokeDebugListenerOnDownloadFail(url, code, error, timeMs);
    }

    /**
     * This helper and the three below ignore a null URL or listener and swallow exceptions from
     * the listener, so a callback never breaks a transfer.
     */
    private void invokeDebugListenerOnStartViaHTTP(String url) {
        if (url != null && listener != null) {
            try {
                listener.onStartViaHTTP(url);
            } catch (Exception e) {

            }
        }
    }

    private void invokeDebugListenerOnLoadFromHTTP(boolean playlist, String url, long contentLength, long loadTimeMs, long durationTimeMs) {
        if (url != null && listener != null) {
            try {
                listener.onDownloadViaHTTP(playlist, url, contentLength, loadTimeMs, durationTimeMs);
            } catch (Exception e) {
            }
        }
    }

    private void invokeDebugListenerOnDownloadFail(String url, int responseCode, Throwable throwable, long loadTime) {
        if (url != null && listener != null) {
            try {
                listener.onDownloadingError(url, responseCode, throwable, loadTime);
            } catch (Exception e) {
            }
        }
    }

    private void invokeDebugListenerOnRedirect(String url) {
        if (url != null && listener != null) {
            try {
                listener.onRedirect(url);
            } catch (Exception e) {

            }
        }
    }

    private void invokeDebugListenerOnException(Throwable throwable) {
        try {
            // No null check here: a null listener raises NullPointerException, which the catch
            // swallows.
            listener.onException(throwable);
        } catch (Exception e) {

        }
    }

    private boolean openServerSocketInternal() {
        try {
            // Port 0 lets the OS pick a free port, backlog 0 selects the default, and binding to
            // localhost accepts only local connections.
            serverSocket = new ServerSocket(0, 0, InetAddress.getByName("localhost"));
            Logger.s("port open " + serverSocket.getLocalPort());
            return true;
        } catch (Exception e) {
            Logger.log(e);
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    private void closeServerSocketInternal() {
        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public Uri preparePlaylist(String playlist) {
        if (isOpen()) {
            return Uri.parse("http://localhost:"
                    + serverSocket.getLocalPort() + "/"
                    + Utility.base64UrlEncode(playlist)
                    + Parser.extractExtension(playlist));
        }

        // When the proxy is not open, the original URL is returned, so playback can go directly
        // upstream.
        return Uri.parse(playlist);
    }

    public boolean open() {
        if (shutdown)
            throw new RuntimeException("ProxyServer is shutdown");

        // Closing the previous socket first makes the previous accept loop end, so open() can be
        // called again to rebind on a new port.
        closeServerSocketInternal();

        if (openServerSocketInternal()) {
            running = true;
            pool.submit(new ThreadTask());

            Log.d(TAG, "Server open");

            return true;
        }

        return false;
    }

    public boolean isOpen() {
        return serverSocket != null
                && serverSocket.isBound()
                && !serverSocket.isClosed()
                && !isShutdown()
                && running;
    }

    public boolean isShutdown() {
        return shutdown || pool.isShutdown();
    }

    public void shutdown() {
        if (shutdown) return;

        shutdown = true;
        running = false;

        // Interrupts pool threads. Closing the server socket is what releases the thread blocked
        // in accept.
        pool.shutdownNow();
        closeServerSocketInternal();

        Log.d(TAG, "Server shutdown");
    }

    public void setEnabledChunkDurationFix(boolean enabled) {
        extInfFloatNumberFix = enabled;
    }

    public void setEnabledTargetDurationFix(boolean enabled) {
        extTargetDurationFix = enabled;
    }

    /**
     * Callbacks are invoked from pool threads, not from the thread that called open. chunk is the
     * decoded upstream URL.
     */
    public interface Listener {

        void onSegments(List<String> playlist);

        void onStartViaHTTP(String chunk);

        /**
         * durationTimeMs is 0 for playlists and for segments without a matching #EXTINF;
         * contentLength can be -1 when unknown.
         */
        void onDownloadViaHTTP(boolean playlist, String chunk, long contentLength, long loadTimeMs, long durationTimeMs);

        /**
         * code is the HTTP status with t null, or -1 with t set when the request threw.
         */
        void onDownloadingError(String chunk, int code, Throwable t, long loadTimeMs);

        void onRedirect(String chunk);

        void onException(Throwable throwable);
    }
}
