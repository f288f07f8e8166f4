/*
 * Helpers for the proxy: telling playlists from segments, writing an HTTP header followed by body
 * data, and closing streams or sockets while logging instead of throwing.
 */
package ru.vellanix.proximabox.screens.player.debug.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProxyServerUtility {

    public static boolean isPlaylist(Map<String, List<String>> headers, String url) {
        final List<String> list = headers.get("Content-Type");

        // A URL containing ".m3u" (which includes ".m3u8") counts as a playlist whatever the
        // headers say.
        return containXmpegUrl(list) || (url.contains(".m3u"));
    }

    private static boolean containXmpegUrl(List<String> headers) {
        if (headers == null)
            return false;

        // Matching is a case-insensitive suffix test, so "application/x-mpegURL" matches, but a
        // trailing parameter such as "; charset=utf-8" does not.
        for (String type : headers)
            if (type.toLowerCase(Locale.ROOT).endsWith("x-mpegurl"))
                return true;

        return false;
    }

    public static void write(OutputStream outputStream, HttpHeader header, Data... data) throws IOException {
        outputStream.write(header.getBytes());
        // The header is flushed before any body, and with no data arguments only the header is
        // written.
        outputStream.flush();

        for (Data d : data) {
            d.writeTo(outputStream);
            outputStream.flush();
        }
    }

    /**
     * Accepts any object but closes only output streams, input streams and sockets. A null
     * argument throws at toString and is caught and logged.
     */
    public static void close(Object closeable) {
        try {
            Logger.s("Close object " + closeable.toString());

            if (closeable instanceof OutputStream) {
                OutputStream outputStream = (OutputStream) closeable;
                outputStream.close();
            } else if (closeable instanceof InputStream) {
                InputStream inputStream = (InputStream) closeable;
                inputStream.close();
            } else if (closeable instanceof Socket) {
                Socket socket = (Socket) closeable;
                socket.close();
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
