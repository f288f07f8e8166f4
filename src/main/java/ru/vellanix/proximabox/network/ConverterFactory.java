/*
 * Builds the Gson converter for Retrofit. It maps camelCase fields to snake_case JSON keys, so
 * tariffId becomes tariff_id, except where a field carries @SerializedName.
 */
package ru.vellanix.proximabox.network;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import retrofit2.converter.gson.GsonConverterFactory;

final class ConverterFactory {
  private ConverterFactory() {}

  public static GsonConverterFactory createGsonConverterFactory() {
    return GsonConverterFactory
        .create(new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create());
  }
}
