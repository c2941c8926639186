/*
 * Saved view state that adds one boolean to the superclass state. The boolean is written after the
 * parent data as the int 1 or 0 and read back in the same order.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import creator.SavedStateCreator;

import androidx.customview.view.AbsSavedState;

public final class SavedState extends AbsSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(4);
    public boolean flag;

    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.flag = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.flag ? 1 : 0);
    }

    /**
     * The flag starts false here unless it is set before the state is written.
     */
    public SavedState(Parcelable superState) {
        super(superState);
    }
}
