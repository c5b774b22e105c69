/*
 * Rebuilds a FlagResult from a parcel by reading fields while the parcel position is below the
 * bound from b_2.x, switching on the id from b_2.k of each b_2.q result. Ids other than 1 and 2 go
 * to b_2.w. A field missing from the parcel stays false or 0.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class FlagResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel dest) {
        int length = m2.b_2.x(dest);
        boolean flag = false;
        int count = 0;

        while(dest.dataPosition() < length) {
            int pos = m2.b_2.q(dest);
            switch (m2.b_2.k(pos)) {
                case 1:
                    flag = m2.b_2.l(dest, pos);
                    break;
                case 2:
                    count = m2.b_2.s(dest, pos);
                    break;
                default:
                    m2.b_2.w(dest, pos);
            }
        }

        m2.b_2.j(dest, length);
        return new FlagResult(flag, count);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FlagResult[size];
    }
}
