package unnamed;

import java.lang.ref.WeakReference;

/**
 * A weak reference that equals another for the same referent, so a fresh wrapper of a view finds
 * the one already stored.
 */
class WeakRef<T>
{
    private final WeakReference<T> reference;
    private final int hash;

    WeakRef(T referent)
    {
        this.reference = new WeakReference<T>(referent);
        this.hash = System.identityHashCode(referent);
    }

    T get()
    {
        return this.reference.get();
    }

    void clear()
    {
        this.reference.clear();
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof WeakRef))
        {
            return false;
        }
        Object mine = get();
        return mine != null && mine == ((WeakRef<?>) other).get();
    }

    @Override
    public int hashCode()
    {
        return this.hash;
    }
}
