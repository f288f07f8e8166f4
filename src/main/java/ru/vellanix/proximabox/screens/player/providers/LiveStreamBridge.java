package ru.vellanix.proximabox.screens.player.providers;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.screens.player.interfaces.VideoPlayer;

/**
 * Предоставляет возможность проигрывания видео по абсолютным временным параметрам
 * с учетом паузы
 */
public final class LiveStreamBridge extends StreamBridgeImpl {
    /**
     * Время таймшифта для перемотки
     */
    private static final int DEFAULT_LIVE_TIME_SHIFT_MS = 60 * 1000;

    /**
     * Если запущенны воспроизведение было приостановлено на дольше чем это время - к воспроизведению
     * плеер должен вернутся с сохраненной позиции
     */
    private static final int RESTART_PLAYBACK_TIME_MS = 10 * 1000;

    private final VideoPlayer mPlayer;

    /**
     * Absolute time in ms saved on pause, or -1 when nothing is saved. mSetPauseTimeMs is the
     * elapsedRealtime() of that pause, or 0.
     */
    private long mSavedPosition = -1;
    private long mSetPauseTimeMs;

    /**
     * Стартовое время программы
     */
    private long mStartTimeMs;
    /**
     * Конечное время программы
     */
    private long mEndTimeMs;
    /**
     * Сохраняет стартовую позицию с которой нужно начать воспроизведение
     */
    private long mSeekTimeMs;
    private MediaTrack mMediaTrack;

    public LiveStreamBridge(VideoPlayer player, ParentalControlProvider parentalControlProvider) {
        super(player, parentalControlProvider);
        mPlayer = player;
    }

    /**
     * Устанавливает стартовое время для расчетов {@link #getCurrentPosition()}
     *
     * @param startTimeMs стартовое время программы
     */
    public void setStartTimeMs(long startTimeMs) {
        mStartTimeMs = startTimeMs;
        mSavedPosition = -1;
        mSetPauseTimeMs = 0;
    }

    /**
     * Устанавливает конечное время для расчетов {@link #getDuration()}
     *
     * @param endTimeMs конечное время программы
     */
    public void setEndTimeMs(long endTimeMs) {
        mEndTimeMs = endTimeMs;
        mSavedPosition = -1;
        mSetPauseTimeMs = 0;
    }

    @Override
    public void start() {
        if (mSavedPosition > 0) {
            // Uses the same monotonic clock as pause(), so changes to the wall clock do not affect
            // the measured pause length.
            final boolean pausedTooLong = SystemClock.elapsedRealtime() - mSetPauseTimeMs > RESTART_PLAYBACK_TIME_MS;

            // Если пауза была короткой и плеер сохранил позицию - просто продолжаем воспроизведение,
            // иначе перезапускаем поток с сохраненной позиции
            if (super.getCurrentPosition() >= 1 && !pausedTooLong) {
                mSavedPosition = -1;
                mSetPauseTimeMs = 0;
            } else {
                log("start restore position " + mSavedPosition);
                // Reopening the stream clears the saved state and starts the player before
                // super.start() runs.
                playUrlFromAbsolutePosition(mMediaTrack, mSavedPosition);
            }
        }
        super.start();
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            // Saved as absolute time because reopening the stream replaces mSeekTimeMs and resets
            // the player's own position.
            mSavedPosition = getAbsoluteCurrentTimeMs();
            mSetPauseTimeMs = SystemClock.elapsedRealtime();
            log("pause keep position " + mSavedPosition);
        }
        super.pause();
    }

    @Override
    public int getDuration() {
        // Narrowed to int. A 90-minute program gives 5,400,000, but spans over about 24.8 days
        // overflow.
        return (int) (mEndTimeMs - mStartTimeMs);
    }

    @Override
    public int getBufferPercentage() {
        // The share of the program already aired by server time. With now 30 minutes after start
        // and a 60-minute duration, this gives 50.
        long buffered = ServerTimeProvider.now() - mStartTimeMs;
        final int duration = getDuration();
        if (buffered <= 0 || duration <= 0) {
            return 0;
        } else if (buffered >= duration) {
            return 100;
        }
        return (int) (((float) buffered / duration) * 100f);
    }

    @Override
    public int getCurrentPosition() {
        // The stream starts at mSeekTimeMs, so the program position is the seek offset plus the
        // player's position, clamped to at least 0.
        return (int) Math.max(mSeekTimeMs - mStartTimeMs + super.getCurrentPosition(), 0);
    }

    @Override
    public long getAbsoluteCurrentTimeMs() {
        return mSeekTimeMs + super.getCurrentPosition();
    }

    @Override
    public boolean playUrlFromAbsolutePosition(MediaTrack mediaTrack, long startTimeMs) {
        return playUrlFromPosition(mediaTrack, startTimeMs);
    }

    @Override
    public boolean playUrlFromRelativePosition(MediaTrack mediaTrack, long positionMs) {
        return playUrlFromPosition(mediaTrack, mStartTimeMs + positionMs);
    }

    @Override
    public Actor getDefaultEndActor() {
        return ActorFactory.createStopPlaybackActor();
    }

    private boolean playUrlFromPosition(MediaTrack mediaTrack, long fromPositionMs) {
        // Clears the pause state so that a later start() does not reopen the stream a second time.
        mSavedPosition = -1;
        mSetPauseTimeMs = 0;
        mSeekTimeMs = fromPositionMs;
        mMediaTrack = mediaTrack;
        final long now = ServerTimeProvider.now();
        // позиция не может быть ближе к текущему времени, чем таймшифт
        if (now - DEFAULT_LIVE_TIME_SHIFT_MS < mSeekTimeMs) {
            mSeekTimeMs = now - DEFAULT_LIVE_TIME_SHIFT_MS /*seek back*/;
        }
        // никаких перемоток даже на секунду в начало программы
        if (mSeekTimeMs < mStartTimeMs) {
            mSeekTimeMs = mStartTimeMs;
        }

        // значения для подстановки в URL в секундах
        final long fromSeconds = TimeUnit.MILLISECONDS.toSeconds(mSeekTimeMs);
        final long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(now);

        String url = mediaTrack == null ? null : mediaTrack.getUrl();
        // The PIN is substituted first. A null track or empty URL returns false before the player
        // is touched.
        url = concatUrl(resolvePinProtectedUrl(url), fromSeconds, nowSeconds);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final Uri uri = Uri.parse(url);
        // mMediaTrack is non-null here, because a non-empty url requires a track.
        mPlayer.setVideoURI(uri, mMediaTrack.getFormat());
        mPlayer.start();
        return true;
    }

    protected static String concatUrl(String url, long fromSeconds, long nowSeconds) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return url.replace("__time_s__", String.valueOf(fromSeconds))
                .replace("__time_now_s__", String.valueOf(nowSeconds));

    }

    @Override
    public boolean canSeekOutFromBuffer() {
        // Seeking is done only by requesting the stream again from a new time.
        return false;
    }

}
