package unnamed;

import java.util.ArrayList;
import java.util.Map;

/**
 * A loader named as a feed: its URL is the feed's endpoint, its headers the feed's parameters,
 * and its answer the data received.
 */
public abstract class DataFeed extends ItemListLoader {

    protected abstract String getEndpoint();

    protected abstract Map getParams();

    protected abstract void onDataReceived(Object result, String error);

    protected abstract ArrayList<ValueHolder> createItems(ArrayList<?> results);

    @Override
    protected String getUrl() {
        return getEndpoint();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map<String, String> getHeaders() {
        return getParams();
    }

    @Override
    protected void onResult(Object result, String error) {
        onDataReceived(result, error);
    }
}
