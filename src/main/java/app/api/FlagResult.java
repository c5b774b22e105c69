/*
 * Parcelable pair of an enabled flag and an int count. writeToParcel tags enabled as field 1 and
 * count as field 2, and FlagResultCreator matches those same ids in its switch.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

public class FlagResult extends m2.a_2 {
    public static final Parcelable.Creator<FlagResult> CREATOR = new FlagResultCreator();
    private final boolean enabled;
    private final int count;

    public FlagResult(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int header = m2.c_2.a(dest);
        m2.c_2.c(dest, 1, this.isEnabled());
        m2.c_2.k(dest, 2, this.getCount());
        m2.c_2.b(dest, header);
    }
}
