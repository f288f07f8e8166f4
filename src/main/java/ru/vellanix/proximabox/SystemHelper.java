/*
 * Looks up optional classes by fixed name through reflection and falls back when they are absent:
 * actor factories return EmptyActor, class lookups return null, status strings become an empty
 * string and auto-update setup does nothing. The START_APP_ACTOR_STATUS_* constants are read once,
 * at class initialization, from static fields of the start-app actor class, and the button
 * listener compares incoming statuses against them. isSystemClockReseted is the clock check the
 * splash screen polls.
 */
package ru.vellanix.proximabox;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.Button;

import java.lang.reflect.Method;

import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.EmptyActor;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.model.mvvm.ModelEventListener;

/**
 * Системный хелпер, для получения списка классов которые определеный в сборке
 * или  в зависимости от файлов в сборке.
 */

public final class SystemHelper {
    private static final String CLASS_NAME_START_APP_ACTOR = "ru.proxima.system.actors.StartAppActor";
    private static final String CLASS_NAME_START_APP_IF_INSTALLED_ACTOR = "ru.proxima.system.actors.StartAppIfInstalledActor";
    private static final String CLASS_NAME_SETTINGS_ACTIVITY = "ru.proxima.system.screens.networksetting.NetworkSettingsActivity";
    private static final String CLASS_NAME_UPDATE_CHECKER = "ru.proxima.system.update.UpdateChecker";
    private static final String CLASS_NAME_SETTINGS_NETWORK_ACTIVITY_IMPL
            = "ru.proxima.system.screens.networksetting.NetworkSettingsActivity";
    /**
     * Epoch-millisecond threshold; any current time before it counts as an unset clock.
     */
    private static final long PROXIMA_ERA_START_MS = 1558432231000L;
    private static final String FIELD_NAME_STATUS_NOT_INSTALLED = "STATUS_NOT_INSTALLED";
    private static final String FIELD_NAME_STATUS_INSTALLED = "STATUS_INSTALLED";
    private static final String FIELD_NAME_STATUS_OLD = "STATUS_OLD";
    private static final String FIELD_NAME_STATUS_LOADING = "STATUS_LOADING";
    private static final String FIELD_NAME_STATUS_UPDATE_LOADING = "STATUS_UPDATE_LOADING";
    private static final String FIELD_NAME_STATUS_INSTALLING = "STATUS_INSTALLING";
    private static final String FIELD_NAME_EXTRA_PROGRESS = "EXTRA_PROGRESS";

    public static Actor getStartAppActor(final Parameters parameters) {
        return makeActorFromClassName(CLASS_NAME_START_APP_ACTOR, parameters);
    }


    public static Actor getStartAppIfInstalledActor(final Parameters parameters) {
        return makeActorFromClassName(CLASS_NAME_START_APP_IF_INSTALLED_ACTOR, parameters);
    }

    /**
     * Any exception yields an EmptyActor with the same parameters: a missing class, no constructor
     * taking Parameters, a constructor that throws, or a result that is not an Actor. Errors, such
     * as a failed class link, are not caught.
     */
    private static Actor makeActorFromClassName(String className, final Parameters parameters) {
        try {
            return (Actor) Class.forName(className).getConstructor(Parameters.class)
                    .newInstance(parameters);
        } catch (Exception e) {
            return new EmptyActor(parameters);
        }
    }


    /**
     * Null when the class cannot be loaded.
     */
    public static Class<?> getSettingsActivityClass() {
        try {
            return Class.forName(CLASS_NAME_SETTINGS_ACTIVITY);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * These are initialized in declaration order during class loading; the class-name constants
     * they read are compile-time constants, so they are already set.
     */
    public static final String START_APP_ACTOR_STATUS_NOT_INSTALLED
            = getStartAppStatusField(FIELD_NAME_STATUS_NOT_INSTALLED);

    public static final String START_APP_ACTOR_STATUS_INSTALLED
            = getStartAppStatusField(FIELD_NAME_STATUS_INSTALLED);

    public static final String START_APP_ACTOR_STATUS_OLD = getStartAppStatusField(FIELD_NAME_STATUS_OLD);

    public static final String START_APP_ACTOR_STATUS_LOADING = getStartAppStatusField(FIELD_NAME_STATUS_LOADING);

    public static final String START_APP_ACTOR_STATUS_UPDATE_LOADING = getStartAppStatusField(FIELD_NAME_STATUS_UPDATE_LOADING);

    public static final String START_APP_ACTOR_STATUS_INSTALLING = getStartAppStatusField(FIELD_NAME_STATUS_INSTALLING);

    public static final String START_APP_EXTRA_PROGRESS = getStartAppStatusField(FIELD_NAME_EXTRA_PROGRESS);

    /**
     * get(null) reads a static field; a missing class or field, an instance field, or a non-String
     * value all make the result an empty string.
     */
    public static String getStartAppStatusField(String fieldName) {
        try {
            return (String) Class.forName(CLASS_NAME_START_APP_ACTOR).getField(fieldName).get(null);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Возвращает {@link ModelEventListener}, меняющий текст кнопки в зависимости от статуса
     * установки приложения. Для статусов загрузки и обновления, если {@link Bundle} содержит
     * прогресс (START_APP_EXTRA_PROGRESS), он выводится в процентах.
     */
    public static ModelEventListener<String, Bundle> getAppInstallButtonListener(final Button button) {
        return new ModelEventListener<String, Bundle>() {
            @Override
            public void update(String item, Bundle extras) {
                final int progress;
                if (extras != null && extras.containsKey(START_APP_EXTRA_PROGRESS)) {
                    // Progress is a fraction scaled to percent and truncated, so 0.425f gives 42;
                    // -1 means no progress.
                    progress = (int) (extras.getFloat(START_APP_EXTRA_PROGRESS) * 100F);
                } else {
                    progress = -1;
                }
                // Statuses are checked in order against the reflected constants; INSTALLING and
                // unknown statuses match no branch and leave the text as it was. If the actor
                // class is absent every constant is empty, so an empty status shows the first
                // label.
                if (START_APP_ACTOR_STATUS_NOT_INSTALLED.equals(item)) {
                    button.setText("Загрузить");
                } else if (START_APP_ACTOR_STATUS_INSTALLED.equals(item)) {
                    button.setText("Играть");
                } else if (START_APP_ACTOR_STATUS_OLD.equals(item)) {
                    button.setText("Обновить");
                } else if (START_APP_ACTOR_STATUS_LOADING.equals(item)) {
                    if (progress != -1) {
                        // %% prints a literal percent sign, so 42 gives Загружается 42 %.
                        button.setText(String.format("Загружается %d %%", progress));
                    } else {
                        button.setText("Загружается");
                    }
                } else if (START_APP_ACTOR_STATUS_UPDATE_LOADING.equals(item)) {
                    if (progress != -1) {
                        button.setText(String.format("Обновляется %d %%", progress));
                    } else {
                        button.setText("Обновляется");
                    }
                }
            }
        };
    }

    public static Class<?> getNetworkSettingsActivityClass() {
        return getClassForName(CLASS_NAME_SETTINGS_NETWORK_ACTIVITY_IMPL);
    }

    /**
     * Any exception from the lookup becomes null, so callers must handle a missing class.
     */
    private static Class<?> getClassForName(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * setupWith is invoked statically with a null receiver; a missing class or method, or an
     * exception thrown inside setupWith, is swallowed.
     */
    public static void setupAutoUpdate(Application application) {
        try {
            final Class setupClass = Class.forName(CLASS_NAME_UPDATE_CHECKER);
            Method setup = setupClass.getMethod("setupWith", Application.class);
            setup.invoke(null, application);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * True only when the settings activity class resolves.
     */
    public static boolean isAdded() {
        return getSettingsActivityClass() != null;
    }

    public static boolean isUidSystem(Context context) {
        // FLAG_SYSTEM is set for apps installed in the system image.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * @return true if the current time is earlier than PROXIMA_ERA_START_MS,
     * i.e. the device clock has not been set yet
     */
    public static boolean isSystemClockReseted() {
        return System.currentTimeMillis() < PROXIMA_ERA_START_MS;
    }
}
