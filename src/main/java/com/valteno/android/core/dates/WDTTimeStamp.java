/*
 * Immutable holder of epoch milliseconds that can be parceled or serialized, and that is ordered
 * and compared for equality by that value alone. Instances come from the current clock, from whole
 * seconds via fromSeconds, or from a parcel; WDTDate turns one into a calendar in a chosen zone.
 */
package com.valteno.android.core.dates;

import android.os.Parcel;
import android.os.Parcelable;

import com.valteno.android.utils.ReflectUtils;

import java.io.Serializable;
import java.util.Comparator;

public class WDTTimeStamp implements Parcelable, Serializable, Comparable, Comparator
{
    private long millis;

    public static WDTTimeStamp fromSeconds(int seconds) {

        // Widening to long before multiplying prevents int overflow: 2000000000 seconds gives
        // 2000000000000 ms, where int arithmetic would wrap.
        long millis = (long) seconds * WDTDate.MILLIS_PER_SECOND;
        return new WDTTimeStamp(millis);
    }

    public WDTTimeStamp() {
        this.millis = System.currentTimeMillis();
    }

    private WDTTimeStamp(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return this.millis;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Exactly one long is written, and the Parcel constructor reads exactly that one back.
        dest.writeLong(this.millis);
    }

    public static final Creator<WDTTimeStamp> CREATOR = new Creator<WDTTimeStamp>()
    {
        @Override
        public WDTTimeStamp createFromParcel(Parcel source)
        {
            return new WDTTimeStamp(source);
        }

        @Override
        public WDTTimeStamp[] newArray(int size)
        {
            return new WDTTimeStamp[size];
        }
    };

    private WDTTimeStamp(Parcel source) {
        this.millis = source.readLong();
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean valid = ReflectUtils.isMatch(this, obj, WDTTimeStamp.class,
                new ReflectUtils.Matcher()
                {
                    @Override
                    public boolean matches(Object obj)
                    {
                        WDTTimeStamp other = (WDTTimeStamp)obj;
                        return (WDTTimeStamp.this.millis == other.millis);
                    }
                });
        return valid;
    }

    @Override
    public int hashCode()
    {
        // Folds the high 32 bits into the low ones, as Long.hashCode does, so equal millis always
        // hash equally, as equals requires.
        return (int)(this.millis ^ (this.millis >>> 32));
    }

    /**
     * The cast throws ClassCastException for any argument that is not a WDTTimeStamp.
     */
    public int compareTo(Object obj) {
        return compareWith((WDTTimeStamp)obj);
    }

    public int compareWith(WDTTimeStamp obj) {
        int result;

        long millis1 = this.getMillis(), millis2 = obj.getMillis();

        if (millis1 < millis2) {
            result = -1;
        } else if (millis1 > millis2) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    public int compare(Object obj, Object obj1) {
        return compareStamps((WDTTimeStamp)obj, (WDTTimeStamp)obj1);
    }

    public int compareStamps(WDTTimeStamp stamp, WDTTimeStamp stamp1) {
        return stamp.compareWith(stamp1);
    }
}
