/*
 * Checks the threading of NetworkService.getPreparedObservable for a successful banner request and
 * for a refused login. One shared observer writes whatever reaches onNext or onError, with the
 * thread it ran on, into result, and each test asserts on that pair.
 */
package br.com.welvovan.app.repository.network.service;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.welvovan.app.BackendTest;
import br.com.welvovan.app.repository.models.Banner;
import br.com.welvovan.app.repository.models.User;
import retrofit2.adapter.rxjava.HttpException;
import rx.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every screen's call rests on: the request runs off the main thread, and its result or
 * error comes back on the main looper, only when the looper runs, as the callbacks touch views.
 */
public class NetworkServiceTest extends BackendTest {

    /**
     * Slot 0 holds the delivered value or error, slot 1 the thread that delivered it; slot 0 stays
     * null until the first delivery.
     */
    private final Object[] result = new Object[2];
    private Thread requestThread;

    @Test
    public void resultArrivesOnTheMainLooperOnlyWhenItRuns() throws Exception {
        NetworkService service = app().getNetworkService();
        // doOnNext sits on the bare API observable, before getPreparedObservable adds its
        // threading, so it records the thread the response was emitted on.
        service.getPreparedObservable(service.getAPI().getBanners().doOnNext(b -> requestThread = Thread.currentThread()),
                Banner.class, true, false).subscribe(observer());
        // The delivery is queued on the paused main looper, not made from the request's thread.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds until something is queued on the main looper, meaning the
        // response has arrived; the limit stops a lost request from hanging the test.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The response is queued but the main looper has not run, so the observer must not have
        // been called yet.
        assertNull(result[0]);
        await(() -> result[0] != null);
        assertNotEquals(Looper.getMainLooper().getThread(), requestThread);
        assertEquals(Looper.getMainLooper().getThread(), result[1]);
        assertFalse(((List<?>) result[0]).isEmpty());
    }

    @Test
    public void anHttpErrorReachesOnErrorWithItsCodeAndBody() throws Exception {
        NetworkService service = app().getNetworkService();
        Map<String, String> body = new HashMap<>();
        body.put("email", "ana@example.com");
        body.put("password", "errada");
        service.getPreparedObservable(service.getAPI().login(body), User.class, true, false).subscribe(observer());
        await(() -> result[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), result[1]);
        // Retrofit's HttpException keeps both the status code and the error body of the response.
        HttpException error = (HttpException) result[0];
        assertEquals(404, error.code());
        // The error body is JSON whose reason field names the refusal.
        assertEquals("not found", new JSONObject(error.response().errorBody().string()).getString("reason"));
    }

    private <T> Observer<T> observer() {
        return new Observer<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                deliver(e);
            }

            @Override
            public void onNext(T value) {
                deliver(value);
            }
        };
    }

    /**
     * The thread is stored before the value because tests wait on slot 0 and then read slot 1.
     */
    private void deliver(Object value) {
        result[1] = Thread.currentThread();
        result[0] = value;
    }
}
