/*
 * Reads and writes the start line and header fields of an HTTP message. parse splits raw bytes
 * into lines, taking a colon-free line as the start line and every other line as a name-value
 * pair. getBytes writes them back with CRLF endings and a closing blank line. createOk builds a
 * 200 response advertising length, byte ranges and keep-alive.
 */
package ru.vellanix.proximabox.screens.player.debug.proxy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

class HttpHeader {
    static final String HEADER_ACCEPT_RANGES = "Accept-Ranges";
    static final String HEADER_CONTENT_LENGTH = "Content-Length";
    static final String HEADER_CONTENT_TYPE = "Content-Type";
    static final String HEADER_CONNECTION = "Connection";
    static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
    static final String HEADER_RANGE = "Range";
    static final String HEADER_CONTENT_RANGE = "Content-Range";

    static final String VALUE_CLOSE = "close";
    static final String VALUE_KEEP_ALIVE = "keep-alive";
    static final String VALUE_BYTES = "bytes";

    static final String DELIMITER = "\r\n";
    private String headline;
    private final Map<String, String> options = new HashMap<>();

    /**
     * Produces, for example, "HTTP/1.1 200 OK\r\nContent-Length: 42\r\n...\r\n\r\n"; field order
     * follows HashMap iteration, not insertion, and the text is encoded with the platform default
     * charset.
     */
    byte[] getBytes() throws IOException {
        final StringBuilder header = new StringBuilder();
        header.append(headline);
        header.append(DELIMITER);

        for (Map.Entry<String, String> entry : options.entrySet()) {
            header.append(entry.getKey());
            header.append(": ");
            header.append(entry.getValue());
            header.append(DELIMITER);
        }
        header.append(DELIMITER);
        final ByteArrayOutputStream byteBaos = new ByteArrayOutputStream();
        byteBaos.write(header.toString().getBytes());
        byteBaos.flush();
        byteBaos.close();
        return byteBaos.toByteArray();
    }

    /**
     * Takes the second space-separated token, e.g. "GET /index.m3u8 HTTP/1.1" gives "/index.m3u8";
     * a start line without a space throws ArrayIndexOutOfBoundsException.
     */
    String getRequestPath() {
        return headline != null ? headline.split(" ")[1] : "";
    }

    /**
     * Case-sensitive prefix check on the start line.
     */
    boolean isGetMethod() {
        return (headline != null && headline.startsWith("GET"));
    }

    /**
     * The lookup uses the exact name "Range". "bytes=0-", the whole body, counts as not partial,
     * while "bytes=100-" counts as partial.
     */
    boolean isPartialRequest() {
        final String range = options.get(HEADER_RANGE);
        return range != null && !range.equals("bytes=0-");
    }

    String getRange() {
        return options.get(HEADER_RANGE);
    }


    static HttpHeader parse(byte[] data) throws IOException {
        final HttpHeader header = new HttpHeader();
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(bais));

        String line;
        // readLine accepts \n, \r or \r\n endings.
        while ((line = reader.readLine()) != null) {
            if (line.isEmpty()) {
                continue;
            }

            // Строка без двоеточия считается стартовой строкой запроса.
            final int index = line.indexOf(':');
            // If several colon-free lines appear, the last one becomes the start line.
            if (index == -1) {
                header.headline = line;
                continue;
            }
            // The value is the rest of the line after the colon, with surrounding whitespace
            // trimmed, so it may be empty. Names keep their case,
            // and a repeated name keeps the last value.
            header.options.put(line.substring(0, index), line.substring(index + 1).trim());
        }
        reader.close();
        return header;
    }

    /**
     * No Content-Type is set; callers add it if needed.
     */
    static HttpHeader createOk(long contentLength) {
        final HttpHeader header = new HttpHeader();
        header.headline = "HTTP/1.1 200 OK";
        header.options.put(HEADER_CONTENT_LENGTH, String.valueOf(contentLength));
        header.options.put(HEADER_ACCEPT_RANGES, "bytes");
        header.options.put(HEADER_CONNECTION, VALUE_KEEP_ALIVE);
        return header;
    }

}
