/*
 * Static helpers shared across the app. They copy maps while dropping null keys and values, check
 * whether the current process is the app's main process, and pick a placeholder drawable from an
 * item's subtype and apply it to a Fresco view. Others test adapters for emptiness, filter nulls
 * out of arrays and hand out numeric ids per string key. setPlaceholderFromItem maps the item to a
 * resource id and setPlaceholderFromResource applies it, clearing the placeholder when the id is
 * 0; the remaining helpers stand alone.
 */
package ru.vellanix.proximabox.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.ListAdapter;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Item;

public final class Common {

    private static final String TAG = Common.class.getSimpleName();

    /**
     * Skips the put when the key or the value is null, and returns the same map for chaining.
     */
    public static <T, S> Map<T, S> putNonNull(Map<T, S> map, T key, S value) {
        if (key != null && value != null) {
            map.put(key, value);
        }
        return map;
    }

    /**
     * Always returns a new HashMap, which is empty when the input map is null.
     */
    public static <T, S> Map<T, S> nonNullsHashMap(Map<T, S> map) {
        Map<T, S> result = new HashMap<>();

        if (map != null) {
            for (Map.Entry<T, S> kv : map.entrySet()) {
                putNonNull(result, kv.getKey(), kv.getValue());
            }
        }

        return result;
    }

    /**
     * Finds the running-process entry whose pid is this process's and compares its name with the
     * application's default process name. Returns false when the list is null or holds no entry
     * for this pid.
     */
    public static boolean hasMainProcess(Context context) {
        String processName = context.getApplicationInfo().processName;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int myPid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.pid == myPid) {
                    return Utility.equalsObjects(processName, processInfo.processName);
                }
            }
        }
        return false;
    }

    /**
     * Video-like subtypes map to the movie placeholder and programs and channels to the TV
     * placeholder. Any other subtype gets the generic placeholder, and a null item or subtype
     * gives 0, meaning no placeholder.
     */
    public static int getPlaceholderResIdFromItem(Item item) {
        Item.Subtype subtype = (item == null) ? null : item.getSubtype();
        if (subtype == Item.Subtype.VIDEO || subtype == Item.Subtype.SERIAL ||
                subtype == Item.Subtype.SEASON || subtype == Item.Subtype.EPISODE) {

            return R.drawable.image_placeholder_movie;

        } else if (subtype == Item.Subtype.PROGRAM || subtype == Item.Subtype.CHANNEL) {

            return R.drawable.image_placeholder_tv;

        } else if (subtype != null) {

            return R.drawable.image_placeholder_undefined;

        }

        return 0;
    }

    public static void setPlaceholderFromItem(SimpleDraweeView imageView, Item item) {
        setPlaceholderFromResource(imageView, getPlaceholderResIdFromItem(item));
    }

    public static void setPlaceholderFromResource(SimpleDraweeView imageView, @DrawableRes int resId) {
        // Resource ids are positive, so 0 from getPlaceholderResIdFromItem clears the placeholder;
        // a real placeholder is stretched with FIT_XY.
        if (resId > 0) {
            imageView.getHierarchy().setPlaceholderImage(
                    ContextCompat.getDrawable(imageView.getContext(), resId),
                    ScalingUtils.ScaleType.FIT_XY);
        } else {
            imageView.getHierarchy().setPlaceholderImage(null);
        }
    }


    @Deprecated
    public static int getColorFromAttribute(Context context, @AttrRes int attrRes) {
        return Compat.getColorFromAttribute(context, attrRes);
    }

    /**
     * True for a missing adapter or an adapter with no items.
     */
    public static boolean shouldShowPlaceholder(RecyclerView.Adapter<?> adapter) {
        return (adapter == null || adapter.getItemCount() == 0);
    }

    public static boolean shouldShowPlaceholder(ListAdapter adapter) {
        return (adapter == null || adapter.getCount() == 0);
    }


    @SafeVarargs
    public static <T> T[] toArray(T... objects) {
        return objects;
    }

    /**
     * Строит и возвращает массив из ненулевых элементов передаваемого массива,
     * созданный как массив класса clazz
     * @param arr     Входной массив
     * @param clazz   Класс элементов возвращаемого массива
     * @param <T>     Класс объекта массива
     * @return        Массив класса, передаваемого через параметр clazz
     */
    public static @NonNull <T> Object[] cleanArray(@NonNull T[] arr, @NonNull Class<T> clazz) {
        List<T> result = new ArrayList<>();

        for (T item : arr) {
            if (item != null) {
                result.add(item);
            }
        }

        // Array.newInstance gives the array the runtime component type clazz, so it can be cast to
        // T[]. A 5-element input with 2 nulls yields the 3 non-null items in their original order.
        return result.toArray((Object[]) Array.newInstance(clazz, result.size()));
    }

    /**
     * Получает существующий id, или получает уникальный id
     *     @param key          Ключ для которого требуется получить id
     *     @param map          Карта с уже выданными id-ами
     *     @param invalidErrNum Значение, возвращаемое, если уникальный id выдать не удалось
     *     @return             Существующий или уникальный id
     */
    public static long getUniqueId(String key, Map<String, Long> map, long invalidErrNum) {
        // A new id is not added to map; the caller must store it so that later calls treat it as
        // taken.
        long id;
        // A key that already has an id gets the same id back.
        Long existingId = map.get(key);
        if (existingId == null) {
            Collection<Long> values = map.values();
            // A new key starts from its identity hash, which depends on the String instance rather
            // than its content, so repeat lookups must go through the map.
            id = System.identityHashCode(key);
            // Id 0 is never handed out, so a zero hash starts at 1.
            if (id == 0) {
                id = 1;
            }
            while (true) {
                // Linear probing moves each taken id to the next one, and reaching invalidErrNum
                // or 0 wraps to 1. Example: hash 42 with 42 and 43 taken yields 44. Each probe
                // scans every value in the map, so the cost grows with the map's size.
                if (values.contains(id)) {
                    id++;
                    if (id == invalidErrNum || id == 0) {
                        id = 1;
                    }
                    if (id == Long.MAX_VALUE) {
                        return invalidErrNum;
                    }
                } else {
                    break;
                }
            }
        } else {
            id = existingId;
        }
        return id;
    }

    /**
     * Log tag taken from the class's simple name.
     */
    public static String tag(Class<?> clazz) {
        return clazz.getSimpleName();
    }

}
