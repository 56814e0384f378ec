// Stand-in for androidx.room:room-rxjava2 (not served here): the error a DAO's Single fails with
// when its query finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
