package ru.vellanix.proximabox.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.MalformedJsonException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;

import javax.net.ssl.SSLException;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.actors.EmptyActor;
import ru.vellanix.proximabox.network.exceptions.ApiException;
import ru.vellanix.proximabox.network.exceptions.EmptyResponseException;
import ru.vellanix.proximabox.screens.rent.RentActivity;
import ru.vellanix.proximabox.screens.tariff.TariffActivity;
import ru.vellanix.proximabox.utility.Utility;

/**
 * Модель, определяющая текущий статус работы активити или фрагмента.
 * Используется либо при пустом списке, либо в случае возникновения каких либо ошибок.
 */
@EqualsAndHashCode
@ToString
@lombok.Builder(builderClassName = "Builder", toBuilder = true)
public final class Placeholder implements Serializable {

    /**
     * Имя, по которому сохраняется в интенте
     */
    public static final String EXTRA_NAME = "placeholder";

    /**
     * Значения, определяющие тип плейсхолдера
     */
    private Type type;

    /**
     * Заголовок
     */
    @Getter
    private String title;

    /**
     * Описание
     */
    @Getter
    private String text;

    /**
     * Дополнительное описание, обычно для отладки
     */
    @Getter
    private String extraText;

    /**
     * Заголовок кнопки
     */
    @Getter
    @SerializedName("button_title")
    private String buttonText;

    /**
     * Действие, выполняемое при нажатии на кнопку
     */
    private EventInfo action;

    /**
     * Доступные значения типов Плейсхолдера
     */
    public enum Type {
        UNDEFINED {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_undefined;
            }
        },
        // Пустой список
        @SerializedName("empty")
        EMPTY {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_empty;
            }
        },
        // Проблемы с сетью
        NETWORK_ERROR {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_network_error;
            }
        },
        // Внутренняя ошибка приложения
        INTERNAL_ERROR {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_internal_error;
            }
        },
        // Ошибка SSL
        SSL_ERROR {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_ssl_error;
            }
        },
        DEVICES {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_devices;
            }
        },
        TRANSACTIONS {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_transactions;
            }
        },
        // Требуется авторизация
        @SerializedName("auth")
        AUTH {
            // Shares its drawable with PIN.
            protected int getImageResource() {
                return R.drawable.vc_placeholder_access_denied;
            }
        },
        @SerializedName("logout")
        LOGOUT {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_logout;
            }
        },
        @SerializedName("search")
        SEARCH {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_search;
            }
        },
        // Избранное
        @SerializedName("fav")
        FAVORITE {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_favorites;
            }
        },
        @SerializedName("overlooked")
        OVERLOOKED {
            protected int getImageResource() {
                return R.drawable.vc_placeholder_overlooked;
            }
        },
        @SerializedName("pin")
        PIN {
            // Shares its drawable with AUTH.
            protected int getImageResource() {
                return R.drawable.vc_placeholder_access_denied;
            }
        };

        /**
         * Возвращает картинку для данного типа
         *
         * @return ресурс картинки из drawable
         */
        protected abstract int getImageResource();
    }

    /**
     * Возвращает тип плейсхолдера, при его отсутствии выставляет UNDEFINED
     * @return тип плейсхолдера
     */
    public Type getType() {
        // A null type from JSON without the field, or from a builder without type(), is stored as
        // UNDEFINED, so the first read changes this object.
        if (type == null) {
            type = Type.UNDEFINED;
        }
        return type;
    }

    /**
     * Возвращает ID картинки из ресурсов, соответствующей текущему типу плейсхолдера
     */
    public int getImageResource() {
        // Never fails on a missing type, since getType substitutes UNDEFINED first.
        return getType().getImageResource();
    }

    /**
     * Генерирует Актера, соответствующего текущему плейсхолдеру, для осуществления действий по нажатию кнопки плейсхолдера
     *
     * @return Актер или null в случае отсутствия нужного действия
     */
    public Actor getActor() {
        // If the factory yields an EmptyActor, action is cleared so later calls return null
        // without asking the factory again.
        if (action != null) {
            Actor actor = ActorFactory.createActor(action.getAction());
            if (!(actor instanceof EmptyActor)) {
                return actor;
            }
            action = null;
        }
        return null;
    }

    /**
     * Проверяет айтем на наличие плейсхолдера, иначе создается плейсхолдер с типом пусто
     * @param context контекст -- нужен для строковых ресурсов
     * @param item айтем
     */
    public static Placeholder create(Context context, Item item) {
        // A null item or one without its own placeholder gets the EMPTY one. The result is null
        // when context is null.
        if (item != null) {
            Placeholder placeholder = item.getPlaceholder();
            if (placeholder != null)
                return placeholder;
        }
        return createEmpty(context);
    }

    /**
     * Создает плейсхолдер из ошибки, определяя тип исключения
     * @param context контекст
     * @param t исключение
     */
    public static Placeholder create(Context context, Throwable t) {
        // A cancelled request gives null, so the caller shows no placeholder at all.
        if (t instanceof RequestCancelledException) {
            return null;
        } else
        if (t instanceof SpiceException) {
            // Unwrapped by one level only. A null cause falls through to the internal error at the
            // end.
            t = t.getCause();
        }
        // A placeholder sent by the server wins. An ApiException without one falls through to the
        // internal error, which shows its Error text.
        if (t instanceof ApiException) {
            Placeholder placeholder = ((ApiException)t).getPlaceholder();
            if (placeholder != null) {
                return placeholder;
            }
        } else
        if (t instanceof SSLException) {
            // SSLException is an IOException, so it must be tested before the IOException branch
            // or it would show as a network error.
            return createSslError(context, (SSLException)t);
        } else
        if ((t instanceof MalformedJsonException) || (t instanceof MalformedURLException)) {
            // Both are IOExceptions too and must stay ahead of the network branch.
            return createInternalError(context, t);
        } else
        if (t instanceof IOException) {
            return createNetworkError(context, (IOException)t);
        } else
        if (t instanceof EmptyResponseException) {
            return createEmpty(context);
        }
        // Fallback for every other throwable, including a null cause and an ApiException without a
        // placeholder.
        return createInternalError(context, t);
    }

    /**
     * Создает плейсхолдер с типом EMPTY
     * @param c контекст
     */
    public static Placeholder createEmpty(Context c) {
        // Every factory here returns null for a null context instead of throwing.
        if (c == null) {
            return null;
        }
        return builder()
                .type(Type.EMPTY)
                .title(c.getString(R.string.placeholder_empty_title))
                .text(c.getString(R.string.placeholder_empty_subtitle))
                .build();
    }

    /**
     * Создает плейсхолдер с типом INTERNAL_ERROR
     * @param c контекст
     * @param t исключение, которое необходимо отрисовать в экстра поле
     */
    private static Placeholder createInternalError(Context c, Throwable t) {
        if (c == null) {
            return null;
        }
        // Only an ApiException can carry server error text. For any other throwable the default
        // subtitle is used.
        Error error = (t instanceof ApiException) ? ((ApiException)t).getError() : null;
        // An Error whose what() is null or empty also falls back to the default subtitle.
        String message = (error == null || TextUtils.isEmpty(error.what())) ? c.getString(R.string.placeholder_internal_error_subtitle) : error.what();
        // на экранах покупки добавляем подсказку
        if (isBillingContext(c)) {
            // On a purchase screen the text becomes "message\nhint", e.g. the default subtitle
            // followed by the restart hint on the next line.
            message += "\n" + c.getString(R.string.placeholder_billing_subtitle_support_restart);
        }
        Builder builder = builder()
                .type(Type.INTERNAL_ERROR)
                .title(c.getString(R.string.placeholder_internal_error_title))
                .text(message)
                .buttonText(c.getString(R.string.placeholder_restart_button));
        // для дебага печатаем экстра сообщение с текстом исключения
        if (shouldPrintThrowableMessage() && t != null && !TextUtils.isEmpty(t.getMessage())) {
            builder.extraText(t.getMessage());
        }
        return builder.build();
    }

    /**
     * Создает плейсхолдер с типом SSL_ERROR
     * @param c контекст
     * @param t исключение, которое необходимо отрисовать в экстра поле
     */
    private static Placeholder createSslError(Context c, SSLException t) {
        if (c == null) {
            return null;
        }
        String message = c.getString(R.string.placeholder_ssl_error_subtitle);
        // на экранах покупки добавляем подсказку
        if (isBillingContext(c)) {
            // Unlike the internal error, this hint uses the finish variant of the support string.
            message += "\n" + c.getString(R.string.placeholder_billing_subtitle_support_finish);
        }
        Builder builder = builder()
                .type(Type.SSL_ERROR)
                .title(c.getString(R.string.placeholder_ssl_error_title))
                .text(message)
                .buttonText(c.getString(R.string.placeholder_ssl_error_button));
        // для дебага печатаем экстра сообщение с текстом исключения
        if (shouldPrintThrowableMessage() && t != null && !TextUtils.isEmpty(t.getMessage())) {
            builder.extraText(t.getMessage());
        }
        return builder.build();
    }

    /**
     * Создает плейсхолдер с типом NETWORK_ERROR
     * @param c контекст
     * @param t исключение, которое необходимо отрисовать в экстра поле
     */
    private static Placeholder createNetworkError(Context c, IOException t) {
        if (c == null) {
            return null;
        }
        Builder builder = builder()
                .type(Type.NETWORK_ERROR)
                .title(c.getString(R.string.placeholder_network_error_title))
                .text(c.getString(R.string.placeholder_network_error_subtitle))
                .buttonText(c.getString(R.string.placeholder_restart_button));
        // для дебага печатаем экстра сообщение с текстом исключения
        if (shouldPrintThrowableMessage() && t != null && !TextUtils.isEmpty(t.getMessage())) {
            builder.extraText(t.getMessage());
        }
        return builder.build();
    }

    /**
     * Создает плейсхолдер с типом DEVICES
     * @param context контекст
     */
    public static Placeholder createDevices(Context context) {
        // Null context gives null, like the other factories.
        if (context == null) {
            return null;
        }
        return builder()
                .type(Type.DEVICES)
                .title(context.getString(R.string.placeholder_devices_title))
                .text(context.getString(R.string.placeholder_devices_subtitle))
                .build();
    }

    /**
     * Проверка на то, что пользователь сейчас на экране покупки
     * @param c контекст
     */
    private static boolean isBillingContext(Context c) {
        // A null result fails both instanceof checks, so it counts as a non-purchase screen.
        Activity activity = Utility.getActivity(c);
        return (activity instanceof RentActivity) || (activity instanceof TariffActivity);
    }

    /**
     * Показать debug информацию или нет
     */
    public static boolean shouldPrintThrowableMessage() {
        // Constant false turns off every extraText branch above.
        return false;
    }
}
