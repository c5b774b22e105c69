/*
 * Rebuilds a TimeWindow from a parcel by reading tagged fields until the position reaches the
 * bound from b_2.x. Ids 1 to 5 follow the order that TimeWindow.writeToParcel uses, and other ids
 * are handed to b_2.w.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class TimeWindowCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel dest) {
        int length = m2.b_2.x(dest);
        int type = 0;
        int priority = 0;
        // The times start null, so a parcel without field 3 or 4 yields a TimeWindow with no
        // Range. The int fields default to 0.
        Long startTime = null;
        Long endTime = null;
        int status = 0;
        while(dest.dataPosition() < length) {
            int pos = m2.b_2.q(dest);
            switch (m2.b_2.k(pos)) {
                case 1:
                    type = m2.b_2.s(dest, pos);
                    break;
                case 2:
                    priority = m2.b_2.s(dest, pos);
                    break;
                case 3:
                    startTime = m2.b_2.u(dest, pos);
                    break;
                case 4:
                    endTime = m2.b_2.u(dest, pos);
                    break;
                case 5:
                    status = m2.b_2.s(dest, pos);
                    break;
                default:
                    m2.b_2.w(dest, pos);
            }
        }

        m2.b_2.j(dest, length);
        return new TimeWindow(type, priority, startTime, endTime, status);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TimeWindow[size];
    }
}
