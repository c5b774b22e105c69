/*
 * Wraps one PendingIntent as a Parcelable. writeToParcel stores it as field 1, passing along the
 * caller's flags, and PendingIntentCreator reads field 1 back, so the two ids must stay equal.
 */
package app.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class PendingIntentResult extends m2.a_2 {
    public static final Parcelable.Creator<PendingIntentResult> CREATOR = new PendingIntentCreator();
    private final PendingIntent pendingIntent;

    public PendingIntentResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int header = m2.c_2.a(dest);
        m2.c_2.o(dest, 1, this.getPendingIntent(), flags, false);
        m2.c_2.b(dest, header);
    }
}
