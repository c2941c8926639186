package binding;

import android.content.ServiceConnection;

/** The service connection a caller hands to ConnectionTracker. */
public interface ConnectionCallback extends ServiceConnection {
}
