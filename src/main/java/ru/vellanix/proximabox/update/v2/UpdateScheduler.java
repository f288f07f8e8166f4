package ru.vellanix.proximabox.update.v2;

import android.os.Looper;
import android.os.Message;

import ru.vellanix.proximabox.utility.WeakHandler;

/**
 * Класс-хэлпер для планирования отложенных событий на главном потоке с применением {@link WeakHandler}
 */
public abstract class UpdateScheduler {

    /**
     * Сообщение задержки задачи
     */
    private static final int MESSAGE_DELAYED_TASK = 1;

    /**
     * Null while detached; queue and dequeue then do nothing.
     */
    private InternalHandler mHandler;

    public boolean isDetached() {
        return mHandler == null;
    }

    public void attach() {
        // Main looper, so onDelayedEvent always runs on the main thread whatever thread queued it.
        if (mHandler == null) mHandler = new InternalHandler(this, Looper.getMainLooper());
    }

    public void detach() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_DELAYED_TASK);
            mHandler.clearOwner();
            // Messages are removed before the handler is dropped, so no event arrives after
            // detach.
            mHandler = null;
        }
    }

    /**
     * Поставить в очередь событие, произойдет задерженое событие через delay,
     * если такое событие в очереди уже существует - оно будет удалено и добавлено новое, дублирования старых сообщений не будет
     *
     * @param event событие
     * @param delay задержка
     */
    public void queue(final Object event, long delay) {
        final InternalHandler handler = mHandler;
        if (handler != null) {
            // если есть существующее сообщение, с задержкой пришедшее раньше, оно не должно выполниться
            handler.removeMessages(MESSAGE_DELAYED_TASK, event);
            Message message = handler.obtainMessage(MESSAGE_DELAYED_TASK, event);
            // Delay is in milliseconds; even 0 posts to a later loop pass rather than running
            // inline.
            handler.sendMessageDelayed(message, delay);
        }
    }

    public void dequeueAll() {
        if (mHandler != null) mHandler.removeMessages(MESSAGE_DELAYED_TASK);
    }

    public void dequeue(final Object event) {
        if (mHandler != null) mHandler.removeMessages(MESSAGE_DELAYED_TASK, event);
    }

    protected abstract void onDelayedEvent(Object event);

    private static class InternalHandler extends WeakHandler<UpdateScheduler> {

        public InternalHandler(UpdateScheduler owner, Looper l) {
            super(owner, l);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UpdateScheduler scheduler = getOwner();
            // The owner is held weakly and may be gone, in which case the message is ignored.
            if (scheduler == null) return;

            switch (msg.what) {
                case MESSAGE_DELAYED_TASK:
                    scheduler.onDelayedEvent(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
