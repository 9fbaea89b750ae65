/*
 * Wraps each call of the Retrofit service from RestClient in a method that forwards the caller's
 * arguments and attaches an ApiCallback built with the caller's tag. When a call succeeds, the
 * result is wrapped with that same tag in an event object and posted to the shared EventBus.
 * Callers get no return value; they subscribe to the event class and use the tag to match a reply
 * to their own request. Several methods post the same event class, so the tag is the only way a
 * subscriber can tell those replies apart. The service and the bus are the only state, and neither
 * field changes after construction.
 */
package it.edo.http;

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

import retrofit.client.Response;
import retrofit.mime.TypedFile;

import events.AccountCreated;
import events.AccountLoaded;
import events.AccountUpdateEvent;
import events.BookmarkAdded;
import events.BookmarkDeleted;
import events.BookmarkNewsAdded;
import events.BookmarkNewsDeleted;
import events.BookmarkNewsLoaded;
import events.CategoriesLoaded;
import events.ConfirmationEmailResent;
import events.DeviceRegistered;
import events.FeaturesLoaded;
import events.GradeEvent;
import events.IngredientsLoaded;
import events.ItemsForSaleLoaded;
import events.LikeEvent;
import events.LoggedIn;
import events.LoggedOut;
import events.NewsItemLoaded;
import events.NewsListLoaded;
import events.NotificationSent;
import events.NutritionalsLoaded;
import events.PasswordReset;
import events.PhotosUploaded;
import events.ProductAlternativesLoaded;
import events.ProductEvent;
import events.ProductLoadedEvent;
import events.ProductsLoadedEvent;
import events.ProductsSearched;
import events.ProfileLoadedEvent;
import events.ProfileSavedEvent;
import events.ReceiptSubmitted;
import events.ReportSentEvent;
import events.TrackingDataSentEvent;

import bus.EventBus;

/**
 * Issues API calls and posts each successful result to the event bus together with the caller's tag.
 */
public class EdoApiClient {

    /**
     * Obtained once from RestClient in the constructor and never replaced; every request method
     * below forwards to it.
     */
    private final RestClient.APIService api;
    /**
     * All replies go to the process-wide EventBus singleton. Any subscriber to an event class
     * therefore sees replies from every EdoApiClient instance, not just its own, and the tag is
     * what tells them apart.
     */
    private final EventBus bus = EventBus.INSTANCE;

    public EdoApiClient() {
        api = RestClient.getApiService();
    }

    /**
     * Posts NotificationSent carrying the service's Boolean exactly as received, so a false reply
     * still produces an event and subscribers must check the value.
     */
    public void sendNotification(String apiKey, String deviceToken, String barcode, String tag) {
        api.postNotification(apiKey, deviceToken, barcode, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new NotificationSent(aBoolean, tag));
            }
        });
    }

    /**
     * The four TypedFile parts are forwarded as given. The reply arrives as PhotosUploaded, the
     * same class uploadStewardPhotos posts, so a subscriber listening for both must use the tag to
     * know which upload finished.
     */
    public void uploadProductPhotos(String apiKey, String productId, TypedFile productImage, TypedFile ingredientsImage, TypedFile nutritionalsImage, TypedFile optionalImage, String tag) {
        api.postProductPhotos(apiKey, productId, productImage, ingredientsImage, nutritionalsImage, optionalImage, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new PhotosUploaded(aBoolean, tag));
            }
        });
    }

    /**
     * Posts ProfileSavedEvent, the same class updateProfile posts. The service is reached through
     * postProfile here and putProfile there, so only the tag separates a create from an update.
     */
    public void createProfile(String apiKey, HashMap<String, String> fields, String tag) {
        api.postProfile(apiKey, fields, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new ProfileSavedEvent(aBoolean, tag));
            }
        });
    }

    /**
     * The service answers with a Receipt object rather than a Boolean, and that object is wrapped
     * unchanged in ReceiptSubmitted.
     */
    public void submitReceipt(String apiKey, String id, String type, String name, String tag) {
        api.postReceipt(apiKey, id, type, name, new ApiCallback<Receipt>(tag) {
            @Override
            public void success(Receipt aBoolean, Response response) {
                bus.post(new ReceiptSubmitted(aBoolean, tag));
            }
        });
    }

    /**
     * email and message follow productId in the order given, and the result is posted as
     * ReportSentEvent.
     */
    public void submitReport(String apiKey, String productId, String email, String message, String tag) {
        api.postReport(apiKey, productId, email, message, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new ReportSentEvent(aBoolean, tag));
            }
        });
    }

    /**
     * Identifies the product by barcode rather than by product id, unlike uploadProductPhotos, but
     * reports completion through the same PhotosUploaded event.
     */
    public void uploadStewardPhotos(String apiKey, String barCode, TypedFile productImage, TypedFile ingredientsImage, TypedFile nutritionalsImage, TypedFile optionalImage, String tag) {
        api.postStewardPhotos(apiKey, barCode, productImage, ingredientsImage, nutritionalsImage, optionalImage, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new PhotosUploaded(aBoolean, tag));
            }
        });
    }

    /**
     * events is a single String handed to the service as is; no batching or encoding happens here.
     */
    public void postTracking(String apiKey, String events, String tag) {
        api.postTracking(apiKey, events, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new TrackingDataSentEvent(aBoolean, tag));
            }
        });
    }

    /**
     * The fields map goes to putAccount unchecked, so its keys and values must already be in the
     * form the service expects.
     */
    public void updateAccount(String apiKey, HashMap<String, String> fields, String tag) {
        api.putAccount(apiKey, fields, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new AccountUpdateEvent(aBoolean, tag));
            }
        });
    }

    public void updateLike(String apiKey, String productId, boolean liked, String tag) {
        // As with the bookmark calls, the service takes productId before apiKey. liked is a
        // primitive, so it can never be null.
        api.putLike(productId, apiKey, liked, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new LikeEvent(aBoolean, tag));
            }
        });
    }

    /**
     * Uses the PUT variant of the profile call; the result event is shared with createProfile.
     */
    public void updateProfile(String apiKey, HashMap<String, String> fields, String tag) {
        api.putProfile(apiKey, fields, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new ProfileSavedEvent(aBoolean, tag));
            }
        });
    }

    /**
     * lang is forwarded alongside the key, and the reply is posted as ConfirmationEmailResent.
     */
    public void resendConfirmationEmail(String apiKey, String lang, String tag) {
        api.resendConfirmationEmail(apiKey, lang, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new ConfirmationEmailResent(aBoolean, tag));
            }
        });
    }

    /**
     * Takes no apiKey: the account is identified by email alone, so this call needs no key from a
     * prior login.
     */
    public void resetPassword(String email, String lang, String tag) {
        api.resetPassword(email, lang, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new PasswordReset(aBoolean, tag));
            }
        });
    }

    /**
     * The service takes the barcode first, then the key, the reverse of this method's parameters.
     */
    public void scanProduct(String apiKey, String barCode, String tag) {
        api.scan(barCode, apiKey, new ApiCallback<Product>(tag) {
            @Override
            public void success(Product product, Response response) {
                // Posts ProductEvent, a different class from the ProductLoadedEvent posted by
                // getProduct, so a scan and a lookup by id reach different subscribers.
                bus.post(new ProductEvent(product, tag));
            }
        });
    }

    public void searchProducts(String apiKey, String keyword, String tag) {
        // keyword goes first and apiKey second at the service. The whole result list is posted at
        // once in ProductsSearched, with no paging here.
        api.search(keyword, apiKey, new ApiCallback<List<Product>>(tag) {
            @Override
            public void success(List<Product> searchResults, Response response) {
                bus.post(new ProductsSearched(searchResults, tag));
            }
        });
    }

    /**
     * The parameters are apiKey then productId, but the service takes productId first.
     * deleteBookmarkNews, getProduct, getProductAlternatives, addBookmark and addBookmarkNews swap
     * their arguments the same way.
     */
    public void deleteBookmark(String apiKey, String productId, String tag) {
        api.deleteBookmark(productId, apiKey, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new BookmarkDeleted(aBoolean, tag));
            }
        });
    }

    public void deleteBookmarkNews(String apiKey, String newsId, String tag) {
        // newsId goes first, as for products. The news bookmark events are separate classes from
        // the product bookmark events.
        api.deleteBookmarkNews(newsId, apiKey, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new BookmarkNewsDeleted(aBoolean, tag));
            }
        });
    }

    public void getAccount(String apiKey, String tag) {
        // The Account result is posted as AccountLoaded. The login methods return the same type
        // but post LoggedIn instead.
        api.getAccount(apiKey, new ApiCallback<Account>(tag) {
            @Override
            public void success(Account account, Response response) {
                bus.post(new AccountLoaded(account, tag));
            }
        });
    }

    public void getBookmarks(String apiKey, String tag) {
        // Posts ProductsLoadedEvent, the same class as getProducts, so a subscriber must match the
        // tag to tell bookmarks from a general product query.
        api.getBookmarks(apiKey, new ApiCallback<List<Product>>(tag) {
            @Override
            public void success(List<Product> products, Response response) {
                bus.post(new ProductsLoadedEvent(products, tag));
            }
        });
    }

    public void getBookmarksNews(String apiKey, String tag) {
        // News bookmarks arrive as a List<News> in BookmarkNewsLoaded, not in the NewsListLoaded
        // that getNewsList posts.
        api.getBookmarksNews(apiKey, new ApiCallback<List<News>>(tag) {
            @Override
            public void success(List<News> newsList, Response response) {
                bus.post(new BookmarkNewsLoaded(newsList, tag));
            }
        });
    }

    public void getCategories(String apiKey, String tag) {
        // Categories come back as an array, not a List. Each Category may hold nested
        // sub-categories.
        api.getCategories(apiKey, new ApiCallback<Category[]>(tag) {
            @Override
            public void success(Category[] categories, Response response) {
                bus.post(new CategoriesLoaded(categories, tag));
            }
        });
    }

    /**
     * The id goes after apiKey here and in getIngredients, getNewsItem and getNutritionals, but
     * before it in getGrade.
     */
    public void getFeatures(String apiKey, String productId, String tag) {
        // Features arrive as an array, like categories.
        api.getFeatures(productId, apiKey, new ApiCallback<Feature[]>(tag) {
            @Override
            public void success(Feature[] features, Response response) {
                bus.post(new FeaturesLoaded(features, tag));
            }
        });
    }

    /**
     * Takes productId before apiKey and forwards them in that same order, with portion as an int.
     * The grade arrives boxed as a Double inside GradeEvent.
     */
    public void getGrade(String productId, String apiKey, int portion, String tag) {
        api.getGrade(productId, apiKey, portion, new ApiCallback<Double>(tag) {
            @Override
            public void success(Double aDouble, Response response) {
                bus.post(new GradeEvent(aDouble, tag));
            }
        });
    }

    public void getItemsForSale(String apiKey, String portal, String tag) {
        // Unlike the id-based reads, apiKey goes first and portal second, both here and at the
        // service.
        api.getItemsForSale(apiKey, portal, new ApiCallback<List<EdoPurchase>>(tag) {
            @Override
            public void success(List<EdoPurchase> items, Response response) {
                bus.post(new ItemsForSaleLoaded(items, tag));
            }
        });
    }

    public void getIngredients(String apiKey, String productId, String tag) {
        // The service reply is a single Label object, posted as IngredientsLoaded.
        api.getIngredients(productId, apiKey, new ApiCallback<Label>(tag) {
            @Override
            public void success(Label ingredients, Response response) {
                bus.post(new IngredientsLoaded(ingredients, tag));
            }
        });
    }

    public void getNewsList(String apiKey, String tag) {
        // Calls the one-argument getNews overload. getNewsItem calls a two-argument overload of
        // the same name, so the argument count selects which service method runs.
        api.getNews(apiKey, new ApiCallback<List<News>>(tag) {
            @Override
            public void success(List<News> newsList, Response response) {
                bus.post(new NewsListLoaded(newsList, tag));
            }
        });
    }

    public void getNewsItem(String apiKey, String newsId, String tag) {
        // newsId precedes apiKey in this overload, and the single item is posted as
        // NewsItemLoaded.
        api.getNews(newsId, apiKey, new ApiCallback<News>(tag) {
            @Override
            public void success(News newsItem, Response response) {
                bus.post(new NewsItemLoaded(newsItem, tag));
            }
        });
    }

    public void getNutritionals(String apiKey, String productId, String tag) {
        // Nutritionals come back as a List, unlike features and categories, which use arrays.
        api.getNutritionals(productId, apiKey, new ApiCallback<List<Nutritional>>(tag) {
            @Override
            public void success(List<Nutritional> nutritionals, Response response) {
                bus.post(new NutritionalsLoaded(nutritionals, tag));
            }
        });
    }

    public void getProduct(String apiKey, String productId, String tag) {
        // Posts the singular ProductLoadedEvent, not the plural ProductsLoadedEvent used by the
        // list queries.
        api.getProduct(productId, apiKey, new ApiCallback<Product>(tag) {
            @Override
            public void success(Product product, Response response) {
                bus.post(new ProductLoadedEvent(product, tag));
            }
        });
    }

    public void getProductAlternatives(String apiKey, String productId, String tag) {
        // Alternatives have their own event class, so they never mix with other product lists on
        // the bus.
        api.getProductAlternatives(productId, apiKey, new ApiCallback<List<Product>>(tag) {
            @Override
            public void success(List<Product> alternatives, Response response) {
                bus.post(new ProductAlternativesLoaded(alternatives, tag));
            }
        });
    }

    public void getProducts(HashMap<String, String> fields, String tag) {
        // Takes no separate key: the fields map is the whole query and is forwarded as is.
        api.getProducts(fields, new ApiCallback<List<Product>>(tag) {
            @Override
            public void success(List<Product> products, Response response) {
                bus.post(new ProductsLoadedEvent(products, tag));
            }
        });
    }

    public void getProfile(String apiKey, String tag) {
        // The profile is posted as ProfileLoadedEvent, while saves use ProfileSavedEvent.
        api.getProfile(apiKey, new ApiCallback<Profile>(tag) {
            @Override
            public void success(Profile profile, Response response) {
                bus.post(new ProfileLoadedEvent(profile, tag));
            }
        });
    }

    public void login(String email, String password, String purchaseJson, String purchaseSignature, String deviceOs, int appVersion, String tag) {
        // The purchase JSON and signature, device OS and app version are forwarded together with
        // the credentials. All three login methods post LoggedIn, so the event class does not show
        // which login path succeeded.
        api.login(email, password, purchaseJson, purchaseSignature, deviceOs, appVersion, new ApiCallback<Account>(tag) {
            @Override
            public void success(Account account, Response response) {
                bus.post(new LoggedIn(account, tag));
            }
        });
    }

    public void loginWithFacebook(String fbToken, String purchaseJson, String purchaseSignature, String deviceOs, int appVersion, String tag) {
        // Takes the same trailing arguments as login, with a Facebook token in place of email and
        // password.
        api.loginFB(fbToken, purchaseJson, purchaseSignature, deviceOs, appVersion, new ApiCallback<Account>(tag) {
            @Override
            public void success(Account account, Response response) {
                bus.post(new LoggedIn(account, tag));
            }
        });
    }

    public void loginWithToken(String apiKey, String purchaseJson, String purchaseSignature, String deviceOs, int appVersion, String tag) {
        // Uses the apiKey itself as the credential. The Account in the reply is posted the same
        // way as in the other logins.
        api.loginToken(apiKey, purchaseJson, purchaseSignature, deviceOs, appVersion, new ApiCallback<Account>(tag) {
            @Override
            public void success(Account account, Response response) {
                bus.post(new LoggedIn(account, tag));
            }
        });
    }

    public void logout(String apiKey, String tag) {
        // LoggedOut carries the Boolean reply. Nothing here is cleared, since this client holds no
        // state beyond the service and bus references.
        api.logout(apiKey, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new LoggedOut(aBoolean, tag));
            }
        });
    }

    public void createAccount(String email, String password, String purchaseJson, String purchaseSignature, String deviceOs, int appVersion, String lang, String tag) {
        // Takes the same arguments as login plus lang, and posts AccountCreated rather than
        // LoggedIn even though the reply is the same Account type.
        api.postAccount(email, password, purchaseJson, purchaseSignature, deviceOs, appVersion, lang, new ApiCallback<Account>(tag) {
            @Override
            public void success(Account account, Response response) {
                bus.post(new AccountCreated(account, tag));
            }
        });
    }

    public void addBookmark(String apiKey, String productId, String tag) {
        // The service method has a body parameter, filled here with the shared
        // EmptyTypedOutput.instance. The id and key go before it, in the swapped order.
        api.postBookmark(productId, apiKey, EmptyTypedOutput.instance, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new BookmarkAdded(aBoolean, tag));
            }
        });
    }

    public void addBookmarkNews(String apiKey, String newsId, String tag) {
        // Passes the same empty body as addBookmark, and success posts BookmarkNewsAdded.
        api.postBookmarkNews(newsId, apiKey, EmptyTypedOutput.instance, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new BookmarkNewsAdded(aBoolean, tag));
            }
        });
    }

    public void registerDevice(String apiKey, String deviceToken, String deviceOs, int notificationEnabled, String tag) {
        // notificationEnabled is an int, not a boolean, and is forwarded without any range check,
        // so the caller decides which values mean on and off.
        api.postDevice(apiKey, deviceToken, deviceOs, notificationEnabled, new ApiCallback<Boolean>(tag) {
            @Override
            public void success(Boolean aBoolean, Response response) {
                bus.post(new DeviceRegistered(aBoolean, tag));
            }
        });
    }

}
