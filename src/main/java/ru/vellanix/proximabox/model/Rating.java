/*
 * Holds two film ratings filled by Gson; the boxed Float fields stay null when the JSON omits a
 * score, rather than becoming 0.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Рейтинг фильма из IMDB и Кинопоиска
 */
@Getter
@EqualsAndHashCode
@ToString
public final class Rating implements Serializable {
    private Float imdb;

    @SerializedName("kp")
    private Float kinopoisk;
}
