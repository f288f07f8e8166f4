/*
 * Sends statistics reports as GET requests to a fixed absolute URL that overrides the base URL,
 * and Call<Void> discards any response body.
 */
package ru.vellanix.proximabox.network;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

@SuppressWarnings({ "PublicConstructorInNonPublicClass", "PublicField"})
public interface IStatisticApi {
  // Both path segments are inserted without escaping, and each items value becomes a query
  // parameter through its string form.
  @GET("https://stat.provider.example/{category}/{action}")
  Call<Void> report(
      @Path(value = "category", encoded = true) final String category,
      @Path(value = "action", encoded = true) final String action,
      @QueryMap final Map<String, Object> items);
}
