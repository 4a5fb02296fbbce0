/*
 * Bridges an Observable to a Callback while holding its owner weakly; once the owner is collected,
 * the next update detaches this observer instead of calling back.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class WeakObserver implements Observer {

    public interface Callback {
        void onChanged(Observable observable, Object data);
    }

    private Callback callback;
    private WeakReference<Object> owner;

    public WeakObserver(Object _owner) {
        owner = new WeakReference<>(_owner);
    }

    public final void attach(Observable observable, Callback _callback) {
        // Once a callback is set, further attach calls are ignored, and a null observable is
        // ignored too.
        if (callback == null && observable != null) {
            callback = _callback;
            observable.addObserver(this);
        }
    }

    @Override
    public final void update(Observable observable, Object data) {
        Object ownerCheck = (owner == null) ? null : owner.get();
        if (ownerCheck == null) {
            // Remove callback if the owner has been destroyed
            observable.deleteObserver(this);
            // Clearing both fields means any later update finds no owner and takes this detach
            // branch again.
            callback = null;
            owner = null;
        } else if (callback != null) {
            callback.onChanged(observable, data);
        }
    }


}
