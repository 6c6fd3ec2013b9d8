/*
 * Declares the backend endpoints for Retrofit, which NetworkService turns into an implementation
 * using Gson bodies and RxJava Observables. Paths are relative to the base URL, {name} parts are
 * filled from @Path arguments, @Body objects are sent as JSON, and @QueryMap entries become query
 * parameters. Callers pass the token and key as plain arguments, since no call adds them itself.
 * Each returned Observable makes its request when subscribed.
 */
package br.com.welvovan.app.repository.network.service;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.welvovan.app.repository.models.Banner;
import br.com.welvovan.app.repository.models.Club;
import br.com.welvovan.app.repository.models.CreditCard;
import br.com.welvovan.app.repository.models.Event;
import br.com.welvovan.app.repository.models.Notification;
import br.com.welvovan.app.repository.models.Party;
import br.com.welvovan.app.repository.models.User;
import br.com.welvovan.app.repository.models.Voucher;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The backend's calls. The user's token goes in the "X-Token" header and the application key in "X-Key".
 */
public interface NetworkAPI {

    /**
     * Takes only a path id and sends no headers; the login, sign-up, check, confirmation-code,
     * refresh, parties and banners calls likewise send neither X-Token nor X-Key.
     */
    @GET("customers/{userId}")
    Observable<User> getUserData(@Path("userId") String userId);

    @POST("auth/login")
    Observable<User> login(@Body Map<String, String> body);

    @POST("auth/facebook")
    Observable<User> loginFacebook(@Body Map<String, String> body);

    @POST("customers")
    Observable<User> facebookSingUp(@Body User user);

    /**
     * Sends the whole User as JSON. Gson leaves out null fields, so every set field goes along,
     * including a password while one is set; the answer is parsed back into a User.
     */
    @PUT("customers/me")
    Observable<User> editUser(@Header("X-Token") String token, @Header("X-Key") String key, @Body User user);

    @POST("customers/check")
    Observable<HashMap<String, String>> customerCheck(@Body Map<String, String> body);

    @GET
    Observable<HashMap<String, String>> getConfirmationCode(@Url String url);

    /**
     * Carries the key header but no token.
     */
    @POST("auth/password/reset")
    Observable<User> resetPassword(@Header("X-Key") String key, @Body Map<String, String> body);

    @POST("auth/token/refresh")
    Observable<HashMap<String, String>> refreshToken(@Body Map<String, String> body);

    /**
     * Void type: the body of the answer is not read.
     */
    @POST("customers/me/devices")
    Observable<Void> registerForPushNotification(@Header("X-Token") String token, @Header("X-Key") String key, @Body Map<String, String> body);

    /**
     * The body is a map from names to string lists, sent as JSON; the answer is parsed as a User.
     */
    @PUT("customers/me/favorites")
    Observable<User> editFavorite(@Header("X-Token") String token, @Header("X-Key") String key, @Body Map<String, List<String>> body);

    @GET("clubs/{clubId}")
    Observable<Club> getClub(@Header("X-Token") String token, @Header("X-Key") String key, @Path("clubId") String clubId);

    @GET("clubs/{clubId}/parties")
    Observable<List<Event>> getActivePartiesById(@Header("X-Token") String token, @Header("X-Key") String key, @Path("clubId") String clubId);

    /**
     * Filters go in the map and are sent as query parameters, each value turned into text.
     */
    @GET("parties")
    Observable<List<Event>> getParties(@QueryMap Map<String, Object> params);

    /**
     * Both the customer id and the party id are path parts here, while the other customer calls
     * use "me".
     */
    @GET("customers/{customerId}/parties/{partyId}")
    Observable<Party> getParty(@Header("X-Token") String token, @Header("X-Key") String key, @Path("customerId") String customerId, @Path("partyId") String partyId);

    @GET("customers/me/cards")
    Observable<List<CreditCard>> getCustomerCards(@Header("X-Token") String token, @Header("X-Key") String key);

    @POST("customers/me/cards")
    Observable<CreditCard> addCreditCard(@Header("X-Token") String token, @Header("X-Key") String key, @Body CreditCard card);

    /**
     * The card is sent twice: its id goes in the path and the card itself in the body.
     */
    @PUT("customers/me/cards/{cardId}/default")
    Observable<CreditCard> setDefaultCard(@Header("X-Token") String token, @Header("X-Key") String key, @Path("cardId") String cardId, @Body CreditCard card);

    @DELETE("customers/me/cards/{cardId}")
    Observable<String> removeCreditCard(@Header("X-Token") String token, @Header("X-Key") String key, @Path("cardId") String cardId);

    @GET("customers/me/vouchers")
    Observable<List<Voucher>> getVouchers(@Header("X-Token") String token, @Header("X-Key") String key);

    @GET("customers/me/notifications")
    Observable<List<Notification>> getNotifications(@Header("X-Token") String token, @Header("X-Key") String key);

    @GET("banners")
    Observable<List<Banner>> getBanners();

    /**
     * Sends only the key header; the coordinates go as query parameters.
     */
    @GET("cities/nearest")
    Observable<HashMap<String, String>> getUserLocation(@Header("X-Key") String key, @QueryMap Map<String, Object> latLong);

    /**
     * The buyer is a ready-built Gson JsonObject that is sent as it is; the answer body is not
     * read.
     */
    @POST("purchases")
    Observable<Void> buy(@Header("X-Token") String token, @Header("X-Key") String key, @Body JsonObject buyer);
}
