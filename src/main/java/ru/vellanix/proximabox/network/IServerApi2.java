/*
 * Retrofit declaration of the content and billing HTTP API. Each method maps to one GET or POST
 * and returns a Call whose body Gson parses into the named type. Every method but three takes the
 * caller's auth map as extra query parameters, and those three POSTs send a string map as the JSON
 * body instead. Paths starting with / resolve from the host root and paths without it resolve
 * under the base URL's path, while two methods take their URL at call time.
 */
package ru.vellanix.proximabox.network;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.AuthResponse;
import ru.vellanix.proximabox.model.ChangeResponse;
import ru.vellanix.proximabox.model.FavoritesResponse;
import ru.vellanix.proximabox.model.OverlookedResponse;
import ru.vellanix.proximabox.model.ReplenishResponse;
import ru.vellanix.proximabox.model.SimpleResponse;
import ru.vellanix.proximabox.model.TariffResponse;
import ru.vellanix.proximabox.model.TimeResponse;
import ru.vellanix.proximabox.model.TransactionResponse;
import ru.vellanix.proximabox.model.TransactionStatusResponse;
import ru.vellanix.proximabox.model.TransactionsListResponse;
import ru.vellanix.proximabox.model.response.ActionResponse;
import ru.vellanix.proximabox.model.response.CompletableOperationResponse;
import ru.vellanix.proximabox.model.response.ItemResponse;

@SuppressWarnings({ "PublicField", "UnnecessarilyFullyQualifiedName", "UnusedDeclaration"})
public interface IServerApi2 {

  // These tokens are named as navigation actions. No method here refers to them, so they reach the
  // server only when a caller passes them in a String parameter such as event or actions.
  public static final String ACTION_NEXT             = "next";
  public static final String ACTION_PREV             = "prev";
  public static final String ACTION_UP               = "up";
  public static final String ACTION_DOWN             = "down";
  public static final String ACTION_BACK             = "back";
  public static final String ACTION_END              = "end";
  public static final String ACTION_OPEN_DESCRIPTION = "open_item_description";
  public static final String ACTION_OK               = "ok";

  // Field-name tokens, which a parameter such as fields or item_fields carries only if a caller
  // places them there.
  public static final String FIELD_CATEGORY              = "category";
  public static final String FIELD_EPISODE               = "episode";
  public static final String FIELD_SEASON                = "season";
  public static final String FIELD_COUNTRY               = "country";
  public static final String FIELD_GENRE                 = "genre";
  public static final String FIELD_DIRECTORS             = "directors";
  public static final String FIELD_ACTORS                = "actors";
  public static final String FIELD_RATING                = "rating";
  public static final String FIELD_YEAR                  = "year";
  public static final String FIELD_TYPE                  = "type";
  public static final String FIELD_DURATION              = "duration";
  public static final String FIELD_DESC                  = "desc";
  public static final String FIELD_TITLE                 = "title";
  public static final String FIELD_SUBTITLE              = "subtitle";
  public static final String FIELD_BOTTOM_LINE           = "bottomline";
  public static final String FIELD_TOP_LINE              = "topline";
  public static final String FIELD_AGE_LIMIT             = "age_limit";
  public static final String FIELD_ITEM_INDEX            = "item_index";
  public static final String FIELD_RENT_END              = "rent_end";
  public static final String FIELD_CHANNEL_TITLE         = "channel_title";
  public static final String FIELD_IMAGE                 = "image";
  public static final String FIELD_LOGO                  = "logo";
  public static final String FIELD_FINISH                = "finish";
  public static final String FIELD_START                 = "start";
  public static final String FIELD_ITEMS                 = "items";
  public static final String FIELD_ARCHIVE_ITEMS         = "archive_items";
  public static final String FIELD_SUBTYPE               = "subtype";
  public static final String FIELD_AGE_RESTRICTION       = "age_restriction";
  public static final String FIELD_SEARCH_TIPS           = "search_tips";
  public static final String FIELD_CONTENT_ID            = "content_id";
  public static final String FIELD_PLATFORM_ID           = "platform_id";
  public static final String FIELD_TARIFF_ID             = "tariff_id";
  public static final String FIELD_ITEMS_COUNT           = "items_count";
  public static final String FIELD_NONE                  = "none";
  public static final String FIELD_LAST_EPISODE          = "last_episode";
  public static final String FIELD_BGIMAGE               = "bgimage";
  public static final String FIELD_SHORT_ITEMS           = "short_items";
  public static final String FIELD_CHANNEL_BUTTON_NUM    = "channel_button_num";
  public static final String FIELD_CHANNEL_ID            = "channel_id";
  public static final String FIELD_BUTTON_NUM            = "button_num";

  // Button tokens, likewise plain strings with no tie to any method below.
  public static final String BUTTON_RENT                = "rent";
  public static final String BUTTON_FAV                 = "fav";
  public static final String BUTTON_PARENTAL_CONTROL    = "parental_control";
  public static final String BUTTON_OPEN                = "open";
  public static final String BUTTON_PLAY_TRAILER        = "play_trailer";
  public static final String BUTTON_PLAY                = "play";

  @GET("/items")
  Call<ItemResponse> items(
      @Query("id") final String id,
      @Query("context") final String context,
      @Query("fields") final String fields,
      @Query("item_fields") final String itemFields,
      @Query("actions") final String actions,
      @Query("item_actions") final String itemActions,
      @Query("buttons") final String buttons,
      @Query("item_buttons") final String itemButtons,
      @Query("item_order") final Long itemOrder,
      @Query("item_left") final Integer itemLeft,
      @Query("item_right") final Integer itemRight,
      @QueryMap final Map<String, String> auth);

  // Retrofit appends each auth entry as a query parameter, and a null map, key or value makes the
  // request fail with IllegalArgumentException.
  @GET("/overlooked/get")
  Call<OverlookedResponse> overlookedInfo(
      @QueryMap final Map<String, String> auth);

  @GET("/overlooked/get_items")
  Call<ItemResponse> overlookedItems(
      @Query("context") final String context,
      @Query("item_fields") final String itemFields,
      @Query("item_actions") final String itemActions,
      @Query("item_buttons") final String itemButtons,
      @QueryMap final Map<String, String> auth);

  // Takes the same parameters as overlookedItems but targets the favorite path.
  @GET("/favorite/get_items")
  Call<ItemResponse> favoriteItems(
      @Query("context") final String context,
      @Query("item_fields") final String itemFields,
      @Query("item_actions") final String itemActions,
      @Query("item_buttons") final String itemButtons,
      @QueryMap final Map<String, String> auth);

  // Returns only a FavoritesResponse, while favoriteItems returns ItemResponse data shaped by the
  // field, action and button selections.
  @GET("/favorite/get")
  Call<FavoritesResponse> favoriteIds(
      @QueryMap final Map<String, String> auth);

  @GET("/time")
  Call<TimeResponse> time(
      @QueryMap final Map<String, String> auth);

  // Adding and removing favourites both use GET with the id in the query, so a null id drops the
  // parameter instead of failing locally.
  @GET("/favorite/add")
  Call<SimpleResponse> favoriteAdd(
      @Query("id") final String id,
      @QueryMap final Map<String, String> auth);

  @GET("/favorite/del")
  Call<SimpleResponse> favoriteDel(
      @Query("id") final String id,
      @QueryMap final Map<String, String> auth);

  @GET("/check_pin")
  Call<SimpleResponse> checkPin(
      @Query("pin") final String pin,
      @QueryMap final Map<String, String> auth);

  // Returns the ActionResponse wrapper, whereas postAction parses its reply straight into Action
  // with no error wrapper.
  @GET("/action")
  Call<ActionResponse> action(
      @Query("event") final String event,
      @QueryMap final Map<String, String> auth);

  // An absolute @Url is used as is and ignores the base URL, while a relative one is resolved
  // against it. The body map is written as JSON by Gson, and because the naming policy applies
  // only to object fields, the map keys go out unchanged.
  @POST
  Call<Action> postAction(
      @Url final String event,
      @QueryMap final Map<String, String> auth,
      @Body final Map<String, Object> action);

  @GET("/cs")
  Call<ItemResponse> cs(
      @QueryMap final Map<String, String> auth);

  // Billing paths share the /billing/v1 prefix and the .json suffix, and being absolute they
  // ignore any path in the base URL.
  @GET("/billing/v1/user/subscriptions.json")
  Call<TransactionsListResponse> transactions(
      @QueryMap final Map<String, String> auth);

  // encoded = true inserts the id without percent-escaping, so escapes and slashes in it stay as
  // given. For example, id 42 gives /billing/v1/user/subscriptions/42/status.json.
  @GET("/billing/v1/user/subscriptions/{id}/status.json")
  Call<TransactionStatusResponse> transactionStatus(
      @Path(value = "id", encoded = true) final String subscriptionId,
      @QueryMap final Map<String, String> auth);

  // There is no query map here: the single map becomes the JSON request body, so the auth values
  // travel in the body rather than in the URL.
  @POST("/billing/v1/rentalItems/create.json")
  Call<TransactionResponse> postCreateTransaction(
      @Body final Map<String, String> auth);

  // This GET sends auth as query parameters, while postAuthData posts a map to a caller-chosen URL
  // and parses the same AuthResponse type.
  @GET("/billing/v1/auth.json")
  Call<AuthResponse> getAuthData(
      @QueryMap final Map<String, String> auth);

  @GET("/billing/v1/tariffs.json")
  Call<TariffResponse> tariffs(
      @QueryMap final Map<String, String> auth);

  // Same body-only shape as postCreateTransaction.
  @POST("/billing/v1/tariffs/change.json")
  Call<ChangeResponse> postChangeTariff(
      @Body final Map<String, String> auth);

  // The target URL is supplied per call and the map is the JSON body, so this method adds no query
  // parameters of its own.
  @POST
  Call<AuthResponse> postAuthData(
      @Url final String url,
      @Body final Map<String, String> auth);

  @GET("/billing/v1/rentalItems/replenish.json")
  Call<ReplenishResponse> replenish(
      @Query("tariff_id") final String tariffId,
      @QueryMap final Map<String, String> auth);

  @GET("videos/rent")
  Call<CompletableOperationResponse> rent(
      @Query("tariff_id") final String tariffId,
      @Query("content_id") final String contentId,
      @QueryMap final Map<String, String> auth);

  @GET("videos/remove_subscription")
  Call<CompletableOperationResponse> removeSubscription(
      @Query("tariff_id") final String tariffId,
      @QueryMap final Map<String, String> auth);

  // Kept apart from checkPin, this call uses a different relative path, a pin_code parameter and a
  // CompletableOperationResponse result.
  @GET("pin/validation")
  Call<CompletableOperationResponse> pinValidation(
      @Query("pin_code") final String pinCode,
      @QueryMap final Map<String, String> auth);

  // Retrofit keeps the query written in the path and appends the others after it in parameter
  // order, giving for example pin/change?pin_action=set&pin_code=1234&new_age_limit=12 followed by
  // the auth entries.
  @GET("pin/change?pin_action=set")
  Call<CompletableOperationResponse> setAgeRestrictions(
      @Query("pin_code") final String pinCode,
      @Query("new_age_limit") final String newAgeLimit,
      @QueryMap final Map<String, String> auth);

  @GET("pin/change?pin_action=reset")
  Call<CompletableOperationResponse> resetAgeRestrictions(
      @Query("pin_code") final String pinCode,
      @QueryMap final Map<String, String> auth);

  // Unlike the other two pin/change calls, this one sends reset_code instead of pin_code.
  @GET("pin/change?pin_action=hard_reset")
  Call<CompletableOperationResponse> resetPinCode(
      @Query("reset_code") final String resetCode,
      @QueryMap final Map<String, String> auth);
}
