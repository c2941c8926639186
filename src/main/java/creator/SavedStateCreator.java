/*
 * Parcel factory for SavedState. Both createFromParcel forms build it from the parcel; the one
 * without a class loader passes null.
 */
package creator;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;

/** Recreates SavedState from a parcel. */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<SavedState> {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new SavedState(parcel, classLoader);
    }

    @Override
    public SavedState createFromParcel(Parcel parcel) {
        return new SavedState(parcel, null);
    }

    @Override
    public SavedState[] newArray(int size) {
        // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
        return new SavedState[size];
    }
}
