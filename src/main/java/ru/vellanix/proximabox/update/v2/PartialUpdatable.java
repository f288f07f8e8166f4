package ru.vellanix.proximabox.update.v2;

import java.util.Collection;

public interface PartialUpdatable {
    /**
     * Обновить только элементы с указанными id
     *
     * @param updateOnlyContains набор id
     */
    void updateOnlyContains(Collection<String> updateOnlyContains);
}
