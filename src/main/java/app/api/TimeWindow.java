/*
 * Parcelable time window with a type, priority and status plus optional start and end times. The
 * constructor derives a Range from the two times. writeToParcel stores the five values under ids 1
 * to 5, and TimeWindowCreator rebuilds through the same constructor, so the Range is recomputed
 * and never parceled itself.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

import l2.p_2;

public class TimeWindow extends m2.a_2 {
    public static final Parcelable.Creator<TimeWindow> CREATOR = new TimeWindowCreator();


    private final Long startMillis;
    private final Long endMillis;
    private final TimeWindow.Range range;
    private final int type;
    private final int priority;
    private final int status;

    public TimeWindow(int type, int priority, Long startTime, Long endTime,  int status) {
        this.type = type;
        this.priority = priority;
        this.startMillis = startTime;
        this.endMillis = endTime;
        this.status = status;
        // A Range exists only when both times are present and the end is nonzero. For example,
        // start 5 with end 0, or a null start with end 9, leaves range null.
        if (startTime != null && endTime != null && endTime != 0) {
            this.range = new TimeWindow.Range(startTime, endTime);
        } else {
            this.range = null;
        }
    }

    public int getStatus() {
        return this.status;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getType() {
        return this.type;
    }

    /**
     * The field ids 1 to 5 here must match the case labels in TimeWindowCreator.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int header = m2.c_2.a(dest);
        m2.c_2.k(dest, 1, this.getType());
        m2.c_2.k(dest, 2, this.getPriority());
        m2.c_2.n(dest, 3, this.startMillis, false);
        m2.c_2.n(dest, 4, this.endMillis, false);
        m2.c_2.k(dest, 5, this.getStatus());
        m2.c_2.b(dest, header);
    }

    public static class Range {
        private final long start;
        private final long end;

        Range(long start, long end) {
            p_2.m(end);
            this.start = start;
            this.end = end;
        }
    }
}
