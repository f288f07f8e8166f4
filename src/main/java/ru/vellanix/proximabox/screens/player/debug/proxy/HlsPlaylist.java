/*
 * Holds HLS playlist segments keyed by URI in insertion order, along with flags for enclosed and
 * master lists and a key URI. Segments added through the Builder get consecutive indices and are
 * laid back to back in time, each starting where the previous one ended. addAll replaces
 * everything with another playlist's state. The segment map is guarded by its own monitor, but the
 * flags and key URI are written without it.
 */
package ru.vellanix.proximabox.screens.player.debug.proxy;

import java.util.LinkedHashMap;

class HlsPlaylist {

    static final String EXTINF_TAG = "#EXTINF";
    static final String EXT_X_STREAM_INF_TAG = "#EXT-X-STREAM-INF";
    static final String EXT_X_ENDLIST_TAG = "#EXT-X-ENDLIST";
    static final String EXT_X_KEY_TAG = "#EXT-X-KEY";
    static final String EXT_X_VERSION_TAG = "#EXT-X-VERSION";
    static final String EXT_X_TARGETDURATION_TAG = "#EXT-X-TARGETDURATION";
    static final String EXT_X_MEDIA_SEQUENCE_TAG = "#EXT-X-MEDIA-SEQUENCE";

    static final String BANDWIDTH = "BANDWIDTH";
    static final String RESOLUTION = "RESOLUTION";
    static final String URI = "URI";

    /**
     * Insertion order matters because getLastSegmentInternal takes the last value iterated;
     * maxCapacity only sets the initial size and is not a limit.
     */
    private final LinkedHashMap<String, ChunkEntry> segments;
    private int counterInternal = 0;
    private boolean enclosed;
    private boolean master;
    private String keyUri;

    HlsPlaylist(int maxCapacity) {
        segments = new LinkedHashMap<>(maxCapacity);
    }

    String getKeyUri() {
        return keyUri;
    }

    ChunkEntry get(String name) {
        synchronized (segments) {
            return segments.get(name);
        }
    }

    /**
     * Live simply means the playlist was not marked enclosed.
     */
    boolean isLive() {
        return !enclosed;
    }

    /**
     * Walks every value to reach the most recently inserted one, so each add costs time
     * proportional to the segment count.
     */
    private ChunkEntry getLastSegmentInternal() {
        ChunkEntry lastSegment = null;
        synchronized (segments) {
            for (ChunkEntry segment : segments.values()) {
                lastSegment = segment;
            }
        }

        return lastSegment;
    }

    /**
     * Mutates the given entry in place. Example: the first segment with a duration of 6000 ms gets
     * 0 to 6000 and index 0; the next, at 4000 ms, gets 6000 to 10000 and index 1. A repeated URI
     * replaces the value but keeps its old map position, while the counter still advances.
     */
    protected void addInternal(String uri, ChunkEntry segment) {
        synchronized (segments) {
            // The monitor is reentrant, so the nested lock in getLastSegmentInternal does not
            // block.
            if (segments.size() > 0) {
                final ChunkEntry lastSegment = getLastSegmentInternal();
                if (lastSegment != null) {
                    segment.startTimeMs = lastSegment.startTimeMs + lastSegment.durationTimeMs;
                    segment.endTimeMs = segment.startTimeMs + segment.durationTimeMs;
                }
            } else {
                segment.startTimeMs = 0;
                segment.endTimeMs = segment.startTimeMs + segment.durationTimeMs;
            }

            segment.index = counterInternal;
            segments.put(uri, segment);
            counterInternal++;
        }
    }


    /**
     * Entries are shared with the source playlist rather than copied; the counter is reset to the
     * size so later adds continue the numbering from there.
     */
    void addAll(HlsPlaylist playlist) {
        synchronized (segments) {
            segments.clear();
            segments.putAll(playlist.segments);
            counterInternal = segments.size();
        }
        enclosed = playlist.enclosed;
        master = playlist.master;
        keyUri = playlist.keyUri;
    }

    /**
     * Times are in milliseconds stored as int; index is the order of addition.
     */
    static class ChunkEntry {
        public int startTimeMs;
        public int durationTimeMs;
        public int endTimeMs;
        public int index;
    }

    public static class Builder {
        /**
         * Each Builder owns one playlist with an initial capacity of 100; build returns that same
         * instance, so later Builder calls still change it.
         */
        private final HlsPlaylist playlist = new HlsPlaylist(100);

        Builder setKeyUri(String keyUri) {
            playlist.keyUri = keyUri;
            return this;
        }

        Builder setMaster(boolean master) {
            playlist.master = master;
            return this;
        }

        Builder setEnclosed(boolean enclosed) {
            playlist.enclosed = enclosed;
            return this;
        }

        Builder add(String uri, ChunkEntry segment) {
            playlist.addInternal(uri, segment);
            return this;
        }

        HlsPlaylist build() {
            return playlist;
        }
    }

}
