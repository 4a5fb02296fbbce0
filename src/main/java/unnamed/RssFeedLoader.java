/*
 * Downloads an Atom feed, parses it off the main thread into a list of PlaceData records, and
 * hands the list to the loader's observers. onResult turns the response bytes into a string and
 * starts a FeedParseTask, which calls parseFeed in the background. Back on the main thread, the
 * task stores the list in items and notifies observers. parseFeed registers SAX listeners that all
 * write into one shared working PlaceData. When an entry closes, a valid entry is cloned into the
 * result list and the working entry is reset for the next one.
 */
package unnamed;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.valteno.android.location.LocationCodes;
import com.valteno.android.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Loads an Atom feed and parses its entries on a background task.
 */

public class RssFeedLoader extends ItemListLoader {

    //////////
    //// Members

    private String feedUrl;


    //////////
    //// Accessors

    public PlaceData newEntry() {
        // Supplies the single working entry that parseFeed fills for every feed entry in turn; it
        // is called once per parse.
        return new PlaceData();
    }

    public void setFeedUrl(String feedUrl) {
        // getUrl returns this value as is, so it must be set before the loader fetches; until then
        // the URL is null.
        this.feedUrl = feedUrl;
    }


    @Override
    protected String getUrl() {
        return feedUrl;
    }


    @Override
    protected Map<String, String> getHeaders() {
        // No request headers are supplied for feed requests.
        return null;
    }


    @Override
    protected void onResult(Object resp, String error) {
        // The error text is not consulted. Any non-null response is parsed, and a null response
        // leaves items unchanged with no observer notification.
        if (resp != null) {
            byte[] respData = (byte[]) resp;
            // Decodes the bytes with the platform default charset.
            String respStr = new String(respData);
            // Parsing runs as a task so the calling thread is not held while the whole feed is
            // walked; results arrive later through deliverEntries.
            ThreadUtils.executeTask(new FeedParseTask(this), respStr);
        }
    }


    /////
    ///// Feed parser

    protected ArrayList<PlaceData> parseFeed(String data) {
        final ArrayList<PlaceData> entries = new ArrayList<PlaceData>();
        // One mutable entry is shared by every listener below. It can be reused only because the
        // end listener copies it out and resets it before the next entry starts.
        final PlaceData entry = newEntry();

        RootElement root = new RootElement("http://www.w3.org/2005/Atom", "feed");

        Element feedEntry = root.getChild("http://www.w3.org/2005/Atom", "entry");

        // End of an entry
        feedEntry.setEndElementListener(new EndElementListener() {
            public void end() {
                // Invalid entries are dropped but still reset, so fields from one entry never
                // carry into the next. The clone is needed because the same object keeps being
                // mutated.
                if (entry.isValid())
                    entries.add((PlaceData)entry.clone());

                entry.reset();
            }
        });


        // Open tag, fetch attributes
        feedEntry.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                String valueStr = attrs.getValue("avgrating");
                // A missing avgrating gives a condition code of 0.
                int rating = valueStr != null ? Integer.parseInt(valueStr) : 0;
                entry.setConditionCode(rating);

                valueStr = attrs.getValue("latitude");
                // Each coordinate falls back to LocationCodes.MISSING_VALUE on its own when
                // missing or empty, so an entry may get a latitude but no longitude.
                double latitude = valueStr != null && !valueStr.equals("") ? Double.parseDouble(valueStr) : LocationCodes.MISSING_VALUE;

                valueStr = attrs.getValue("longitude");
                double longitude = valueStr != null && !valueStr.equals("") ? Double.parseDouble(valueStr) : LocationCodes.MISSING_VALUE;

                valueStr = attrs.getValue("altitude");
                double altitude = valueStr != null && !valueStr.equals("") ? Double.parseDouble(valueStr) : LocationCodes.MISSING_VALUE;

                entry.setCoordinatesAndAccuracy(latitude, longitude, altitude);
            }
        });


        // Title
        Element title = feedEntry.getChild("http://www.w3.org/2005/Atom", "title");
        title.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                entry.setTagline(str.trim());
            }
        });


        // Summary
        Element summary = feedEntry.getChild("http://www.w3.org/2005/Atom", "id");
        // The trimmed text of the entry's Atom id element is what gets stored as the summary.
        summary.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                entry.setSummary(str.trim());
            }
        });


        // Author tags
        Element author = feedEntry.getChild("http://www.w3.org/2005/Atom", "author");

        // name and uri are matched only inside author, so a name element elsewhere in the entry is
        // ignored.
        Element authorName = author.getChild("http://www.w3.org/2005/Atom", "name");
        authorName.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                entry.getMetadata().setAuthorName(str.trim());
            }
        });
        Element authorURI = author.getChild("http://www.w3.org/2005/Atom", "uri");
        authorURI.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                entry.getMetadata().setAuthorUri(str.trim());
            }
        });


        // Unused dates
        Element publishedDate = feedEntry.getChild("http://www.w3.org/2005/Atom", "published");
        // The published and updated listeners consume the text but keep nothing.
        publishedDate.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                // Not storing anything
            }
        });
        publishedDate = feedEntry.getChild("http://www.w3.org/2005/Atom", "updated");
        publishedDate.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                // Not storing anything
            }
        });

        // Links
        feedEntry.getChild("http://www.w3.org/2005/Atom", "link").setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                // Attributes: rel, type, href, height, width, length
                int valueInt = 0;
                // Each link becomes an EntryValue: rel is the key, href is the value and type is
                // the label. The height, width and length attributes become priority, order and
                // count, each 0 when absent or empty.
                String key = attrs.getValue("rel");
                String value = attrs.getValue("href");
                String label = attrs.getValue("type");

                String valueStr = attrs.getValue("height");
                valueInt = valueStr != null && !valueStr.equals("") ? Integer.parseInt(valueStr) : 0;
                int priority = valueInt;

                valueStr = attrs.getValue("width");
                valueInt = valueStr != null && !valueStr.equals("") ? Integer.parseInt(valueStr) : 0;
                int order = valueInt;

                valueStr = attrs.getValue("length");
                valueInt = valueStr != null && !valueStr.equals("") ? Integer.parseInt(valueStr) : 0;
                int count = valueInt;

                EntryValue entryValue = new EntryValue();
                entryValue.priority = priority;
                entryValue.order = order;
                entryValue.count = count;
                entryValue.key = key;
                entryValue.value = value;
                entryValue.label = label;

                // Links are keyed by their type, so a later link with the same type replaces the
                // earlier one in the entry's map.
                entry.getEntries().put(label, entryValue);
            }
        });


        // Description
        Element description = feedEntry.getChild("description");
        // This child is looked up with no namespace, so only a description element outside any
        // namespace matches. Its trimmed text is stored as raw JSON.
        description.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                str = str.trim();
                entry.setRawJson(str);
            }
        });


        // Content tag contains the headline
        Element content = feedEntry.getChild("http://www.w3.org/2005/Atom", "content");
        content.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                entry.setHeadline(str.trim());
            }
        });


        // Location point
        Element locationPoint = feedEntry.getChild("http://www.georss.org/georss", "point");
        locationPoint.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
                str = str.trim();
                // Expects latitude and longitude separated by a comma. For example, " 45.5, -122.6
                // " trims and splits into two parts, giving latitude 45.5 and longitude -122.6;
                // any other number of parts leaves the extent untouched.
                String[] points = str.split(",");

                if (points.length == 2) {
                    float latitude = Float.parseFloat(points[0].trim());
                    float longitude = Float.parseFloat(points[1].trim());

                    Extent extent = new Extent();
                    extent.latitude = latitude;
                    extent.longitude = longitude;
                    entry.setExtent(extent);
                }
            }
        });


        try {
            String xml = new String(data);
            // Listeners run during this call. If a SAXException stops the parse, the stack trace
            // is printed and the entries completed before the failure are still returned.
            Xml.parse(xml, root.getContentHandler());
        }
        catch (SAXException saxx) {
            saxx.printStackTrace();
        }

        return entries;
    }


    //////////
    //// Utility task

    private static class FeedParseTask extends AsyncTask<String, Void, ArrayList<PlaceData>> {

        /**
         * A weak reference lets the loader be collected while a parse is pending; each use
         * re-reads it and does nothing once it is gone.
         */
        private WeakReference<RssFeedLoader> owner;

        FeedParseTask(RssFeedLoader owner) {
            this.owner = new WeakReference<RssFeedLoader>(owner);
        }

        @Override
        protected ArrayList<PlaceData> doInBackground(String ... params) {
            RssFeedLoader loader = owner.get();
            // Nothing is parsed for a loader that has been collected.
            ArrayList<PlaceData> entries = loader != null ? loader.parseFeed(params[0]) : null;
            return entries;
        }

        @Override
        protected void onPostExecute(ArrayList<PlaceData> entries) {
            // Runs on the main thread once doInBackground returns, so observers are notified
            // there.
            deliverEntries(entries);
        }

        protected void deliverEntries(ArrayList<PlaceData> entries) {
            RssFeedLoader loader = owner.get();
            if (loader != null) {
                // The stored list is replaced rather than merged; the loader is then marked
                // changed and the same list goes to observers.
                loader.items = entries;
                loader.setChanged();
                loader.notifyObservers(entries);
            }
        }
    }
}
