/* Stand-in for room-rxjava3's RxRoom (room-rxjava3 is not served here): createSingle runs the query on subscribe, emits its
 * result, and errors with EmptyResultSetException when the query returns null. */
package androidx.room.rxjava3;

import io.reactivex.rxjava3.core.Single;
import java.util.concurrent.Callable;

public final class RxRoom {
    private RxRoom() {}

    public static <T> Single<T> createSingle(Callable<? extends T> callable) {
        return Single.create(emitter -> {
            T value = callable.call();
            if (value == null) {
                emitter.tryOnError(new EmptyResultSetException("Query returned empty result set"));
            } else {
                emitter.onSuccess(value);
            }
        });
    }
}
