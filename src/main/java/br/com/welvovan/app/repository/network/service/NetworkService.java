package br.com.welvovan.app.repository.network.service;

import android.content.Context;
import android.util.LruCache;

import br.com.welvovan.app.R;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The one Retrofit client of the app; the base URL is the api_url string resource.
 */
public class NetworkService {

    /**
     * Static and set by the constructor. The image URLs below are built from it, so before a
     * NetworkService exists they start with "null".
     */
    private static String baseUrl;

    private final NetworkAPI networkAPI;

    /**
     * At most 10 entries, one per class: two calls with the same class share one slot.
     */
    private final LruCache<Class<?>, Observable<?>> apiObservables = new LruCache<>(10);

    public NetworkService(Context context) {
        // Must end with "/", both for Retrofit's relative paths and for the concatenations below.
        baseUrl = context.getString(R.string.api_url);
        networkAPI = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(NetworkAPI.class);
    }

    public NetworkAPI getAPI() {
        return networkAPI;
    }

    public static String getImageFile(String fileId) {
        return baseUrl + "files/" + fileId;
    }

    public static String getClubImageFile(String clubId) {
        return baseUrl + "clubs/" + clubId + "/image";
    }

    public static String getPartyImageFile(String partyId) {
        return baseUrl + "parties/" + partyId + "/image";
    }

    /**
     * Runs the call on a background thread and delivers on the main thread. The class is only the
     * cache key: with cacheObservable the result is kept for later subscribers, with useCache the
     * kept one is returned instead.
     */
    public Observable getPreparedObservable(Observable unPreparedObservable, Class<?> clazz, boolean cacheObservable, boolean useCache) {
        // A cached call that failed replays the same error to every later subscriber until it is
        // replaced or evicted.
        Observable<?> preparedObservable = useCache ? apiObservables.get(clazz) : null;
        if (preparedObservable != null) {
            return preparedObservable;
        }
        // Nothing is sent until someone subscribes.
        preparedObservable = unPreparedObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (cacheObservable) {
            preparedObservable = preparedObservable.cache();
            apiObservables.put(clazz, preparedObservable);
        }
        return preparedObservable;
    }
}
