package ru.vellanix.proximabox.model.mvvm;

/**
 * Создана для получения событий от соответствующей ModelViewBridge.
 * Необходима для корректной работы ModelViewBridge.
 */
public interface ModelEventListener<T, S> {

    /**
     * This is called on the main thread with a non-null value; the payload may be null.
     */
    void update(T value, S payload);

}
