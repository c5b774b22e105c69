/*
 * Rebuilds a PendingIntentResult from a parcel. Field 1 is read through PendingIntent.CREATOR and
 * cast, and any other id is handed to b_2.w. If field 1 never appears before the bound from b_2.x,
 * the result wraps a null PendingIntent.
 */
package app.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel dest) {
        int length = m2.b_2.x(dest);
        PendingIntent intent = null;

        while(dest.dataPosition() < length) {
            int pos = m2.b_2.q(dest);
            switch (m2.b_2.k(pos)) {
                case 1:
                    intent = (PendingIntent)m2.b_2.d(dest, pos, PendingIntent.CREATOR);
                    break;
                default:
                    m2.b_2.w(dest, pos);
            }
        }

        m2.b_2.j(dest, length);
        return new PendingIntentResult(intent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PendingIntentResult[size];
    }
}
