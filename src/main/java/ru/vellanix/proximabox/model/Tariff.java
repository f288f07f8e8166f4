/*
 * Payment tariff read from JSON: the snake_case fields are matched by their own names and
 * shortDesc by the "short" key. FieldDefaults makes every field private. The image and content
 * values sit in a nested Data object, and their getters return null when that object is absent.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

/**
 * Тариф для платежей
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
public final class Tariff implements Serializable {
    /**
     * Имя extra поля, по которому тариф сохраняется в интент
     */
    public static final String EXTRA_NAME = "tariff";

    long id;
    // признак доступности тарифа
    boolean balance;
    // Время окончания действия тарифа, в секундах
    long end_time_ut;
    boolean repeat;
    // Признак, что тариф активен
    boolean active;
    String radio_group;
    @SerializedName("short")
    String shortDesc;
    String title;
    String desc;
    String price;
    String time_of_action;
    Tariff[] items;
    Data data;

    public long getId() {
        return id;
    }

    /**
     * Availability is taken from the JSON field named balance.
     */
    public boolean isAvailable() {
        return balance;
    }

    /**
     * end_time_ut is in seconds: 1000 becomes 1000000 ms, and an absent value gives 0.
     */
    public long getEndTimeMs() {
        return TimeUnit.SECONDS.toMillis(end_time_ut);
    }

    public boolean isActive() {
        return active;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getTimeOfAction() {
        return time_of_action;
    }

    public Image getImage() {
        if (data == null) {
            return null;
        }
        // Image.from receives the raw image URL, which may itself be null.
        return Image.from(data.image);
    }

    public String getImageUrl() {
        if (data == null) {
            return null;
        }
        return data.image;
    }

    public String getContentId() {
        if (data == null || data.id == null) {
            return null;
        }
        return data.id;
    }

    /**
     * Its fields are private, yet Tariff reads them directly, since Java lets an outer class
     * access the private members of a nested class.
     */
    public static final class Data implements Serializable {
        private String id;
        private String image;
    }
}
