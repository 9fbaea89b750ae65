/*
 * Builds one Retrofit REST adapter at class load and exposes its generated proxy of APIService,
 * which declares the server calls. The Gson behind the converter carries
 * ApiResponseAdapterFactory, so each response body loses its data envelope before it is mapped to
 * the ApiCallback's type. Failures go through ApiCallback, which posts them on the event bus.
 * Every call is asynchronous: methods return void and report through the callback passed last.
 * Most calls authenticate with a token query parameter.
 */
package it.edo.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.edo.models.Account;
import it.edo.models.Category;
import it.edo.models.EdoPurchase;
import it.edo.models.Feature;
import it.edo.models.Label;
import it.edo.models.News;
import it.edo.models.Nutritional;
import it.edo.models.Product;
import it.edo.models.Profile;
import it.edo.models.Receipt;

import java.util.HashMap;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

public class RestClient {

    /**
     * Must stay above restAdapter: static fields initialise in text order, and moving this below
     * would hand GsonConverter a null Gson.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ApiResponseAdapterFactory()).create();

    /**
     * The endpoint comes from the edo.api.endpoint system property when set, otherwise from the
     * built-in default; logging is off, so tokens in query strings and password fields are not
     * written to the log.
     */
    private static final RestAdapter restAdapter = new RestAdapter.Builder()
            .setEndpoint(System.getProperty("edo.api.endpoint", "https://api.app.example/v3.0/"))
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .setConverter(new GsonConverter(gson))
            .build();

    /**
     * Created once at class load, after restAdapter, and shared by every caller of getApiService.
     */
    private static final APIService apiService = restAdapter.create(APIService.class);

    /**
     * Every caller gets the same proxy instance.
     */
    public static APIService getApiService() {
        return apiService;
    }

    //v3
    public interface APIService {

        /*
        products
         */
        @GET("/products/{productid}")
        void getProduct(@Path("productid") String productid,
                        @Query("token") String token,
                        ApiCallback<Product> callback);

        /**
         * Each map entry becomes a query parameter, so the caller puts any token and filters in
         * the map; an empty map sends a bare /products request.
         */
        @GET("/products")
        void getProducts(@QueryMap HashMap<String, String> params,
                         ApiCallback<List<Product>> callback);

        @GET("/products/{productid}/alternatives")
        void getProductAlternatives(@Path("productid") String productid,
                                    @Query("token") String token,
                                    ApiCallback<List<Product>> callback);

        @GET("/products/bookmarks")
        void getBookmarks(@Query("token") String token,
                          ApiCallback<List<Product>> callback);

        /**
         * POST with no payload: the body parameter takes a TypedOutput such as
         * EmptyTypedOutput.instance, which writes zero bytes.
         */
        @POST("/products/bookmarks/{productid}")
        void postBookmark(@Path("productid") String productid,
                          @Query("token") String token,
                          @Body TypedOutput body,
                          ApiCallback<Boolean> callback);

        /**
         * DELETE carries no body; the Boolean result is read from the response's data member when
         * present.
         */
        @DELETE("/products/bookmarks/{productid}")
        void deleteBookmark(@Path("productid") String productid,
                            @Query("token") String token,
                            ApiCallback<Boolean> callback);

        @GET("/products/{productid}/nutritionals")
        void getNutritionals(@Path("productid") String productid,
                             @Query("token") String token,
                             ApiCallback<List<Nutritional>> callback);

        @GET("/products/{productid}/label")
        void getIngredients(@Path("productid") String productid,
                            @Query("token") String token,
                            ApiCallback<Label> callback);

        /**
         * Form-encoded PUT; the boolean goes out as the text true or false in the likes field.
         */
        @FormUrlEncoded
        @PUT("/products/{productid}/likes")
        void putLike(@Path("productid") String productid,
                     @Query("token") String token,
                     @Field("likes") boolean liked,
                     ApiCallback<Boolean> callback);

        /**
         * The portion size goes as an integer query parameter and the grade comes back as a
         * Double, e.g. {"data": 7.5} maps to 7.5.
         */
        @GET("/products/{productid}/grade")
        void getGrade(@Path("productid") String productid,
                      @Query("token") String token,
                      @Query("portion") int portion,
                      ApiCallback<Double> callback);

        /**
         * Multipart upload keyed by barcode rather than product id, with one part per image named
         * after its role.
         */
        @Multipart
        @POST("/products/{barcode}/photos")
        void postStewardPhotos(@Query("token") String token,
                               @Path("barcode") String barcode,
                               @Part("image_product") TypedFile image_product,
                               @Part("image_ingredients") TypedFile image_ingredients,
                               @Part("image_nutritionals") TypedFile image_nutritionals,
                               @Part("image_optional") TypedFile image_optional,
                               ApiCallback<Boolean> callback);

        /**
         * Same four image parts as postStewardPhotos, but for an existing product addressed by id.
         */
        @Multipart
        @POST("/products/{productid}/photos_update")
        void postProductPhotos(@Query("token") String token,
                               @Path("productid") String productid,
                               @Part("image_product") TypedFile image_product,
                               @Part("image_ingredients") TypedFile image_ingredients,
                               @Part("image_nutritionals") TypedFile image_nutritionals,
                               @Part("image_optional") TypedFile image_optional,
                               ApiCallback<Boolean> callback);

        /*
        news
         */
        @GET("/news")
        void getNews(@Query("token") String token,
                     ApiCallback<List<News>> callback);

        /**
         * Overload of getNews: the newsid path segment selects one item, and the callback receives
         * a single News instead of a list.
         */
        @GET("/news/{newsid}")
        void getNews(@Path("newsid") String newsid,
                     @Query("token") String token,
                     ApiCallback<News> callback);

        @GET("/news/bookmarks")
        void getBookmarksNews(@Query("token") String token,
                              ApiCallback<List<News>> callback);

        /**
         * Mirrors postBookmark for news; the same empty TypedOutput body fits here.
         */
        @POST("/news/bookmarks/{newsid}")
        void postBookmarkNews(@Path("newsid") String newsid,
                              @Query("token") String token,
                              @Body TypedOutput body,
                              ApiCallback<Boolean> callback);

        @DELETE("/news/bookmarks/{newsid}")
        void deleteBookmarkNews(@Path("newsid") String newsid,
                                @Query("token") String token,
                                ApiCallback<Boolean> callback);

        /*
        search
         */
        @GET("/search/{search_string}")
        void search(@Path("search_string") String query,
                    @Query("token") String token,
                    ApiCallback<List<Product>> callback);

        /**
         * Looks a product up by the scanned barcode in the path and returns a single Product.
         */
        @GET("/scan/{barcode}")
        void scan(@Path("barcode") String barcode,
                  @Query("token") String token,
                  ApiCallback<Product> callback);

        /**
         * Arrays and lists both work as callback types; Gson maps the unwrapped data array either
         * way.
         */
        @GET("/categories")
        void getCategories(@Query("token") String token,
                           ApiCallback<Category[]> callback);

        @GET("/scan_history")
        void getScanHistory(@Query("token") String token,
                            @Query("ids[]") List<String> barcodes,
                            ApiCallback<List<Product>> callback);

        /**
         * Like getCategories, the result is an array rather than a List.
         */
        @GET("/products/{productid}/features")
        void getFeatures(@Path("productid") String productid,
                         @Query("token") String token,
                         ApiCallback<Feature[]> callback);

        /*
        notification module
         */
        @FormUrlEncoded
        @POST("/devices")
        void postDevice(@Query("token") String token,
                        @Field("device_token") String device_token,
                        @Field("device_os") String device_os,
                        @Field("notification_enabled") int notification_enabled,
                        ApiCallback<Boolean> callback);

        @FormUrlEncoded
        @POST("/notifications")
        void postNotification(@Query("token") String token,
                              @Field("device_token") String device_token,
                              @Field("barcode") String barcode,
                              ApiCallback<Boolean> callback);

        /*
        steward module
         */
        @FormUrlEncoded
        @POST("/email")
        void postEmail(@Query("token") String token,
                       @Field("email") String email,
                       @Field("message") String message,
                       @Field("type") String type,
                       ApiCallback<Boolean> callback);

        /**
         * A report on one product: productid goes in the path, and email and message go as form
         * fields.
         */
        @FormUrlEncoded
        @POST("/reports/{productid}")
        void postReport(@Query("token") String token,
                        @Path("productid") String productid,
                        @Field("email") String email,
                        @Field("message") String message,
                        ApiCallback<Boolean> callback);

        /*
        accounts
         */
        @FormUrlEncoded
        @POST("/accounts")
        void postAccount(@Field("email") String email,
                         @Field("password") String password,
                         @Field("purchase_json") String purchase_json,
                         @Field("purchase_signature") String purchase_signature,
                         @Field("device_os") String device_os,
                         @Field("app_version") int app_version,
                         @Field("lang") String lang,
                         ApiCallback<Account> callback);

        /**
         * Every map entry becomes a form field, so the account fields sent are whatever the caller
         * puts in the map.
         */
        @FormUrlEncoded
        @PUT("/accounts")
        void putAccount(@Query("token") String token,
                        @FieldMap HashMap<String, String> map,
                        ApiCallback<Boolean> callback);

        /**
         * Needs no token: the account is identified by the email query parameter, with lang
         * alongside.
         */
        @GET("/password_reset")
        void resetPassword(@Query("email") String email,
                           @Query("lang") String lang,
                           ApiCallback<Boolean> callback);

        @GET("/email_confirm_resend")
        void resendConfirmationEmail(@Query("token") String token,
                                     @Query("lang") String lang,
                                     ApiCallback<Boolean> callback);

        /**
         * DELETE with the token as its only input.
         */
        @DELETE("/logout")
        void logout(@Query("token") String token,
                    ApiCallback<Boolean> callback);

        /**
         * Signs in with an existing token instead of credentials, sending the same purchase and
         * device fields as login and returning the Account.
         */
        @FormUrlEncoded
        @POST("/login_token")
        void loginToken(@Query("token") String token,
                        @Field("purchase_json") String purchase_json,
                        @Field("purchase_signature") String purchase_signature,
                        @Field("device_os") String device_os,
                        @Field("app_version") int app_version,
                        ApiCallback<Account> callback);

        /**
         * Credential login: email and password travel as form fields in the body, not in the URL,
         * together with purchase data and app_version.
         */
        @FormUrlEncoded
        @POST("/login")
        void login(@Field("email") String email,
                   @Field("password") String password,
                   @Field("purchase_json") String purchase_json,
                   @Field("purchase_signature") String purchase_signature,
                   @Field("device_os") String device_os,
                   @Field("app_version") int app_version,
                   ApiCallback<Account> callback);

        /**
         * Same as login, but with an fb_token field in place of email and password.
         */
        @FormUrlEncoded
        @POST("/login_facebook")
        void loginFB(@Field("fb_token") String fb_token,
                     @Field("purchase_json") String purchase_json,
                     @Field("purchase_signature") String purchase_signature,
                     @Field("device_os") String device_os,
                     @Field("app_version") int app_version,
                     ApiCallback<Account> callback);

        /**
         * Fetches the account that belongs to the token.
         */
        @GET("/accounts")
        void getAccount(@Query("token") String token,
                        ApiCallback<Account> callback);

        /*
        profiles (measurements)
         */
        @GET("/profiles")
        void getProfile(@Query("token") String token,
                        ApiCallback<Profile> callback);

        /**
         * PUT and POST on /profiles take the same map of form fields and differ only in HTTP
         * method.
         */
        @FormUrlEncoded
        @PUT("/profiles")
        void putProfile(@Query("token") String token,
                        @FieldMap HashMap<String, String> map,
                        ApiCallback<Boolean> callback);

        @FormUrlEncoded
        @POST("/profiles")
        void postProfile(@Query("token") String token,
                         @FieldMap HashMap<String, String> map,
                         ApiCallback<Boolean> callback);

        /*
        billing
         */
        @GET("/items_for_sale")
        void getItemsForSale(@Query("token") String token,
                             @Query("device_os") String device_os,
                             ApiCallback<List<EdoPurchase>> callback);

        /**
         * Submits a purchase's JSON and signature and returns the Receipt the server issues for
         * it.
         */
        @FormUrlEncoded
        @POST("/receipts")
        void postReceipt(@Query("token") String token,
                         @Field("purchase_json") String purchase_json,
                         @Field("purchase_signature") String purchase_signature,
                         @Field("device_os") String device_os,
                         ApiCallback<Receipt> callback);

        /**
         * Redeems a promo code; as with postReceipt, the result maps to a Receipt.
         */
        @FormUrlEncoded
        @POST("/promo_user")
        void postPromo(@Query("token") String token,
                       @Field("code") String code,
                       ApiCallback<Receipt> callback);

        /*
        tracking
         */
        @FormUrlEncoded
        @POST("/tracking")
        void postTracking(@Query("token") String token,
                          @Field("events") String events,
                          ApiCallback<Boolean> callback);

        /**
         * The result is a String: a {"data": "..."} primitive is unwrapped and mapped by Gson's
         * string adapter.
         */
        @GET("/products/{productid}/social_card")
        void shareProduct(@Path("productid") String productid,
                          @Query("token") String token,
                          ApiCallback<String> callback);

    }

}
