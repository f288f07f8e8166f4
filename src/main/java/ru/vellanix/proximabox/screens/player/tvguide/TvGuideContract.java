package ru.vellanix.proximabox.screens.player.tvguide;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Flowable;

import java.util.List;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;
import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.view.BaseView;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;

/**
 * Contract between the TV guide screen's model, presenter and view.
 */
interface TvGuideContract {
    /**
     * As a LifecycleObserver, start and stop run on ON_START and ON_STOP once it is registered
     * with a lifecycle owner.
     */
    interface Model extends LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void start();

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void stop();

        /**
         * Загрузить список каналов
         *
         * @param channelId идентификатор канала
         */
        void loadChannels(String channelId);

        /**
         * Загрузить список категорий телепередач
         *
         * @param channelId идентификатор канала
         */
        void loadChannelCategories(String channelId);

        /**
         * Загрузить элементы для телепередач
         *
         * @param channelId идентификатор канала, для которого необходимо загрузить записи телепрограммы
         * @param orderId   идентификатор записи телепрограммы, вокруг которой следует загрузить остальные записи
         * @param startTime время трансляции, вокруг которого следует загрузить остальные записи
         */
        void loadItems(String channelId, Long orderId, String startTime);

        /**
         * Загрузить следующие записи телепередач. Новые записи должны добавиться к списку.
         */
        void loadNextItems();

        /**
         * Загрузить предыдущие записи телепередач. Новые записи должны добавиться к началу списка.
         */
        void loadPrevItems();

        /**
         * Задать отображаемую запись телепередач. Окно - это отображаемый набор записей. Новые записи должны быть загружены, если видимое окно
         * находится близко к краю списка.
         *
         * @param anchorOrderId идентификатор записи телепередачи, должен находиться в видимом окне.
         */
        void setOrderIdInActiveWindow(Long anchorOrderId);

        /**
         * Запросить повторную загрузку всех данных
         */
        void retry();

        /**
         * Получить источник событий об изменении списка
         *
         * @return события об изменении списка
         */
        Flowable<ItemsNotification> itemsNotification();

        /**
         * Найти идентификатор текущей записи
         *
         * @param items список записей телепередач
         * @return идентификатор текущей записи; пустое значение если текущей записи нет
         */
        String getCurrentItemId(List<Item> items);

        /**
         * Идентификатор канала, для которого в данный момент загружен список записей телепередач
         *
         * @return идентификатор канала; пустое значение если данные не загружены
         */
        String getItemsCollectionId();
    }

    /**
     * Receives user input from the view. Lifecycle-aware only through BasePresenter.
     */
    interface Presenter extends BasePresenter {
        /**
         * Обработать выбор элемента
         *
         * @param item элемент
         */
        void onItemClick(ListItem item);

        /**
         * Обработать изменение активного (якорного) элемента.
         *
         * @param item элемент
         */
        void onAnchorItemChanged(ListItem item);

        /**
         * Обработать прокрутку до начала списка
         */
        void onScrollToStartProgressItem();

        /**
         * Обработать прокрутку до конца списка
         */
        void onScrollToEndProgressItem();

        /**
         * Нажатие на кнопку на плашке
         */
        void onPlaceholderButtonClick();

        /**
         * Обработать нажатие на кнопку возврата
         */
        void onBackPressed();
    }

    /**
     * Implemented by TvGuideFragment. Every show method replaces what the others display.
     */
    interface View extends BaseView<Presenter> {
        /**
         * Установить режим отображения кнопки возврата
         *
         * @param mode режим отображения кнопки возврата
         */
        void setButtonMode(ButtonMode mode);


        /**
         * Задать категорию отображаемого на экране контента
         *
         * @param category категория отображаемого на экране контента
         */
        void setContentCategory(Category category);

        /** Отобразить индикатор состояния "Загрузка" */
        void showProgress();

        /** Отобразить плашку */
        void showPlaceholder(Placeholder placeholder);

        /**
         * Отобразить список элементов
         *
         * @param items элементы для отображения
         */
        void showContent(List<ListItem> items);

        /**
         * Установить позицию текущего элемента
         *
         * @param position позиция в списке
         */
        void setSelectedItemPosition(int position);

        /**
         * Выполнить актор и закрыть экран программы передач
         *
         * @param actor актор
         */
        void executeActorAndCloseScreen(Actor actor);
    }
}
