/*
 * Parcelable pair of an int level and a boolean flag. writeToParcel numbers level 1 and flag 2,
 * the reverse of FlagResult's order, and LevelResultCreator must use the same ids.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

public class LevelResult extends m2.a_2 {
    public static final Parcelable.Creator<LevelResult> CREATOR = new LevelResultCreator();
    private final boolean flag;
    private final int level;

    /**
     * The one-argument form leaves the flag false.
     */
    public LevelResult(int level) {
        this(level, false);
    }

    public LevelResult(int level, boolean flag) {
        this.level = level;
        this.flag = flag;
    }

    public int getLevel() {
        return this.level;
    }

    public final boolean isFlagSet() {
        return this.flag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int header = m2.c_2.a(dest);
        m2.c_2.k(dest, 1, this.getLevel());
        m2.c_2.c(dest, 2, this.flag);
        m2.c_2.b(dest, header);
    }
}
