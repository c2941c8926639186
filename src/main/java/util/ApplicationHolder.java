/*
 * Wraps a Context: of() stores the application context of its argument, while the public
 * constructor keeps exactly what it is given.
 */
package util;

import android.content.Context;

/** Holds the application context of whatever context it is given. */
public final class ApplicationHolder {
    public final Context context;

    public ApplicationHolder(Context context) {
        this.context = context;
    }

    public static ApplicationHolder of(Context context) {
        return new ApplicationHolder(context.getApplicationContext());
    }
}
