/* Stand-in for room-rxjava3's EmptyResultSetException (room-rxjava3 is not served here): the error of a Single query that found nothing. */
package androidx.room.rxjava3;

public final class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
