package ru.vellanix.proximabox.model.mvvm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Данный класс является мостом между отдельно часты приложения(ModelViewBridge ещё называют ViewModel).
 * Один компонент занимается отображением, второй поставщик данных.
 *
 * Для работы с классом необходимо:
 * 1) Соответствующий класс должен наследовать данный класс.
 * 2) Второй компонент должен реализовать интерфейс ModelEventListener и получить доступ к ViewModel.
 * 3) Первый компонент устанавливает значение в ViewModel.
 */
public abstract class ModelViewBridge<T, S> {

    private T value;
    private S payload; // Optional.
    /**
     * The list is created lazily on the first subscribe.
     */
    private ArrayList<ModelEventListener<T, S>> listeners;

    /**
     * The change is delivered asynchronously, so listeners are not called before this returns.
     */
    public final void setValue(T newValue, S payload) {
        this.value = newValue;
        this.payload = payload;
        sendToAll();
    }

    public final T getValue() {
        return value;
    }

    public final S getPayload() {
        return payload;
    }

    /**
     * Null and duplicate listeners are ignored, and a new listener gets the current value if one
     * is set.
     */
    public final void subscribe(ModelEventListener<T, S> l) {
        if (l == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listeners.contains(l)) {
            return;
        }
        listeners.add(l);
        sendToOne(l);
    }

    public final void unsubscribe(ModelEventListener<T, S> l) {
        if (l != null && listeners != null) {
            listeners.remove(l);
        }
    }

    public final void unsubscribeAll() {
        if (listeners == null) {
            return;
        }
        listeners.clear();
    }

    private void sendToAll() {
        // Nothing is sent while the value is null.
        if (listeners != null && value != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The check is repeated because the state may change before the post runs. The
                    // values are read at delivery time, so two quick setValue calls deliver the
                    // latest value twice.
                    if (listeners != null && value != null) {
                        for (ModelEventListener<T, S> listener : new ArrayList<ModelEventListener<T, S>>(listeners)) {
                            listener.update(value, payload);
                        }
                    }
                }
            });
        }
    }

    private void sendToOne(final ModelEventListener<T, S> l) {
        if (l != null && value != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The value is read when the post runs, not when the listener subscribed.
                    if (value != null) {
                        l.update(value, payload);
                    }
                }
            });
        }
    }
}
