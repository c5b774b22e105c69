/*
 * Rebuilds a LevelResult from a parcel by reading fields until the parcel position reaches the
 * bound from b_2.x. Id 1 fills the level and id 2 fills the flag, matching
 * LevelResult.writeToParcel, and any other id goes to b_2.w.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class LevelResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel dest) {
        int length = m2.b_2.x(dest);
        boolean flag = false;
        // Fields absent from the parcel keep these values, so the result is level 0 with the flag
        // false.
        int level = 0;
        while (dest.dataPosition() < length) {
            int pos = m2.b_2.q(dest);
            switch (m2.b_2.k(pos)) {
                case 1:
                    level = m2.b_2.s(dest, pos);
                    break;
                case 2:
                    flag = m2.b_2.l(dest, pos);
                    break;
                default:
                    m2.b_2.w(dest, pos);
                    break;
            }
        }

        m2.b_2.j(dest, length);
        return new LevelResult(level, flag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LevelResult[size];
    }
}
