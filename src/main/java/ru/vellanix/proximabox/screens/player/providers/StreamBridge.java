package ru.vellanix.proximabox.screens.player.providers;

import android.widget.MediaController;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.MediaTrack;

/**
 * Расширенное управление воспроизведением поверх MediaController.MediaPlayerControl
 */
public interface StreamBridge extends MediaController.MediaPlayerControl {

    /**
     * Позволяет прыгнуть по таймлайну на позицию относительно абсолютного времени
     *
     * @param mediaTrack     для URL
     * @param startTimeMs абсолютное время в мс, с которого нужно начать воспроизведение
     * @return true в случае успеха
     */
    boolean playUrlFromAbsolutePosition(MediaTrack mediaTrack, long startTimeMs);

    /**
     * Позволяет прыгнуть по таймлайну на позицию относительно начала
     *
     * @param mediaTrack для URL
     * @param positionMs позиция с которой нужно начать воспроизведение
     * @return true в случае успеха
     */
    boolean playUrlFromRelativePosition(MediaTrack mediaTrack, long positionMs);

    /**
     * @return абсолютное текущее время
     */
    long getAbsoluteCurrentTimeMs();

    /**
     * @return true - перемотка возможна в т.ч. за границы буфера, false - только в пределах буфера
     */
    boolean canSeekOutFromBuffer();

    /**
     * @return актор, который нужно установить если не заданны условия для главного актора
     */
    Actor getDefaultEndActor();

}
