package ru.vellanix.proximabox.update.v2;

/**
 * Принудительное обновление данных
 */
public interface SelfUpdatable {
    void selfUpdate();
}
