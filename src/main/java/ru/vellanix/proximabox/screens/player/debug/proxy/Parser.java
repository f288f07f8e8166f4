package ru.vellanix.proximabox.screens.player.debug.proxy;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class Parser {
    public static final byte NULL = 48;
    public static final char QUEST = '?';
    public static final char SHARP = '#';
    public static final String URI_HTTP_SCHEME = "http:";
    public static final String URI_FILE_SCHEME = "file:";

    static String extractExtension(String url) {
        int position = url.lastIndexOf('?');
        if (position != -1)
            url = url.substring(0, position);

        if ((position = url.lastIndexOf('.')) != -1)
            return url.substring(position);

        return "";
    }

    static Data encodePlaylist(Data data, String uri, HlsPlaylist playlist, int serverPort, boolean extTargetDurationFix, boolean extInfFloatNumberFix) throws IOException {
        final long start = System.currentTimeMillis();

        final BufferedReader reader = new BufferedReader(new InputStreamReader(data.openInputStream()));
        final HlsPlaylist.Builder builder = new HlsPlaylist.Builder();

        String inputLine;
        StringBuilder outputLine;
        // Holds the last non-empty output line, so a URL line can read its duration from the
        // #EXTINF written just before it. It starts empty, so a URL on the first line gets no
        // chunk entry.
        String previousLine = "";

        final String proxyHeader = "http://localhost:" + serverPort + '/';
        StringBuilder sb = new StringBuilder();
        String head = uri.substring(0, uri.lastIndexOf('/') + 1);
        String hostHead = Uri.parse(uri).getScheme() + "://" + Uri.parse(uri).getEncodedAuthority();

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] outputBytes;

        String ext;

        // Running sum of what #EXTINF rounding has cut off across lines; it is only used when
        // extInfFloatNumberFix is on.
        float roundingError = 0.0f;

        while ((inputLine = reader.readLine()) != null) {
            inputLine = inputLine.trim();

            if (inputLine.isEmpty()) {
                // Empty lines are kept as line breaks and do not count as the previous line
                outputBytes = "\r\n".getBytes();
                outputStream.write(outputBytes, 0, outputBytes.length);
                continue;
            }

            if (inputLine.charAt(0) != '#') {
                // Segment or nested playlist URL
                HlsPlaylist.ChunkEntry chunkEntry = null;

                // previousLine is the already rewritten #EXTINF line, so with the float fix on,
                // the stored duration is the rounded whole-second value.
                if (previousLine.startsWith("#EXTINF")) {
                    chunkEntry = new HlsPlaylist.ChunkEntry();

                    // Takes the text between the colon and the first comma, so
                    // "#EXTINF:9.76,title" gives "9.76". A tag with no comma makes substring
                    // throw, which ends the whole parse with an exception to the caller.
                    int durationStartPos = previousLine.indexOf(':') + 1;
                    int durationEndPos = previousLine.indexOf(',');

                    final String str = previousLine.substring(durationStartPos, durationEndPos);

                    final float durationMS = Float.parseFloat(str) * 1000.0f;

                    // The cast truncates toward zero, so 9.7605 s becomes 9760 ms.
                    chunkEntry.durationTimeMs = (int) durationMS;
                }

                ext = extractExtension(inputLine);

                if (inputLine.startsWith(URI_HTTP_SCHEME) || inputLine.startsWith(URI_FILE_SCHEME)) {
                    if (chunkEntry != null)
                        builder.add(inputLine, chunkEntry);

                    outputLine = sb.append(proxyHeader).append(Utility.base64UrlEncode(inputLine)).append(ext).append("\r\n");

                } else if (inputLine.startsWith("/")) {
                    inputLine = hostHead + inputLine;

                    // The builder gets the absolute upstream URL, which is the same string
                    // ProxyServer decodes from the request path and passes to playlist.get.
                    if (chunkEntry != null)
                        builder.add(inputLine, chunkEntry);

                    outputLine = sb.append(proxyHeader).append(Utility.base64UrlEncode(inputLine)).append(ext).append("\r\n");

                } else {
                    inputLine = head + inputLine;

                    if (chunkEntry != null)
                        builder.add(inputLine, chunkEntry);

                    outputLine = sb.append(proxyHeader).append(Utility.base64UrlEncode(inputLine)).append(ext).append("\r\n");
                }

            } else if (inputLine.charAt(0) == '#') {

                if (inputLine.startsWith("#EXT-X-TARGETDURATION")) {
                    if (extTargetDurationFix) {
                        // Truncates rather than rounds: "#EXT-X-TARGETDURATION:10.5" becomes
                        // "#EXT-X-TARGETDURATION:10".
                        final int point = inputLine.lastIndexOf('.');
                        if (point > 0)
                            inputLine = inputLine.substring(0, point);
                    }
                } else if (inputLine.startsWith("#EXT-X-VERSION")) {
                    // nothing
                } else if (inputLine.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                    // nothing
                } else if (inputLine.startsWith("#EXTINF")) {
                    if (extInfFloatNumberFix) {
                        final int startIndex = inputLine.indexOf(":");
                        final int endIndex = inputLine.indexOf(",");
                        final int point = inputLine.indexOf(".");

                        // Acts only when a dot lies between the colon and the first comma, so
                        // "#EXTINF:10,title" passes through unchanged.
                        if (point > startIndex && point < endIndex) {
                            try {
                                final String stringValue = inputLine.substring(startIndex + 1, endIndex).replace(" ", "");

                                float value = Float.parseFloat(stringValue);
                                final int outValue;

                                // Rounding error is accumulated and added back once it exceeds one second
                                if (Math.abs(roundingError) > 1.0f) {
                                    // Trace with 9.6 s segments. The first three round to 10,
                                    // taking the error to -0.4, -0.8 and -1.2. The fourth sees
                                    // |-1.2| > 1 and emits round(8.4) = 8, giving 38 s in total
                                    // for 38.4 s of input. The 0.4 left over by that rounding is
                                    // dropped when the error resets.
                                    outValue = Math.round(value + roundingError);
                                    roundingError = 0.0f;
                                } else {
                                    outValue = Math.round(value);
                                    roundingError += value - outValue;
                                }

                                inputLine = inputLine.replace(stringValue, String.valueOf(outValue));

                            } catch (Exception e) {
                                Logger.log(e);
                                // On a parse failure the fractional part is cut from the dot up to
                                // the comma, so "#EXTINF:9.x,t" becomes "#EXTINF:9,t".
                                inputLine = inputLine.substring(0, point) + inputLine.substring(endIndex);
                            }
                        }
                    }
                } else if (inputLine.startsWith("#EXT-X-ENDLIST")) {
                    builder.setEnclosed(true);
                }

                // Any tag containing "URI" (such as #EXT-X-KEY or #EXT-X-MAP) has the quoted value
                // after its last "URI" rewritten through the proxy.
                if (inputLine.contains("URI")) {
                    int startIndex = inputLine.lastIndexOf("URI");
                    startIndex = inputLine.indexOf('"', startIndex) + 1;
                    int endIndex = inputLine.indexOf('"', startIndex);

                    String url = inputLine.substring(startIndex, endIndex);
                    String extExtension = extractExtension(url);

                    if (inputLine.startsWith("#EXT-X-KEY")) {
                        // The key URI is stored exactly as written, before resolution. ProxyServer
                        // compares it with url.contains, so a relative key path still matches the
                        // absolute request URL.
                        builder.setKeyUri(url);
                    }

                    if (url.startsWith(URI_HTTP_SCHEME) || url.startsWith(URI_FILE_SCHEME)) {
                        url = proxyHeader + Utility.base64UrlEncode(url) + extExtension;

                    } else {
                        if (url.startsWith("/"))
                            url = proxyHeader + Utility.base64UrlEncode(hostHead + url) + extExtension;
                        else
                            url = proxyHeader + Utility.base64UrlEncode(head + url) + extExtension;
                    }

                    // replace swaps every occurrence of the original URL text in this line, not
                    // only the attribute value.
                    inputLine = inputLine.replace(inputLine.substring(startIndex, endIndex), url);
                }

                outputLine = sb.append(inputLine).append("\r\n");

            } else {
                outputLine = sb.append(inputLine);
            }

            // Stores the full output line including CRLF. The #EXTINF parse on the next line reads
            // only between the colon and the comma, so the line ending does not matter there.
            previousLine = outputLine.toString();

            outputBytes = previousLine.getBytes();
            outputStream.write(outputBytes, 0, outputBytes.length);

            // sb is reused for every line, and clearing it here stops the next line from being
            // appended to this one.
            sb.setLength(0);
        }

        reader.close();

        outputStream.flush();
        outputStream.close();

        // Entries reach the shared playlist only after the whole input has been read, so a parse
        // exception adds nothing.
        playlist.addAll(builder.build());

        Logger.u("Playlist parsed at time: " + (System.currentTimeMillis() - start) + " ms");

        return new ByteData(outputStream.toByteArray());
    }
}
