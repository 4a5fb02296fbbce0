/*
 * Loads a media feed and uploads media to a partition. The feed is parsed as Atom in parseFeed:
 * one reusable entry is filled by SAX listeners, cloned when each entry ends, then reset. Valid
 * entries are returned, and entries with coordinates are stored in items2 as a side effect.
 * publishItems splits a published list the same way into items and items2 and notifies observers.
 * upload uses the vendor, partition, channel and location set through the setters to build a
 * multipart form, enqueues it on the shared HTTP client and keeps the call so cancelUpload2 can
 * cancel it.
 */
package unnamed;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.valteno.android.location.LocationManager2;
import com.valteno.android.networking.ApiCallback;
import com.valteno.android.networking.NetworkErrors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Loads a media feed for a partition, optionally filtered by type and channel name, and
 * uploads media content with an optional location.
 */
public class MediaFeedUploader extends RssFeedLoader {

	/*	private variables	*/
	private String vendorId;
	private String partitionId;
	private String channelName;
	private String channelId;
	private String feedType;
	private GeoPoint location;
	private boolean uploadEnabled;

	/**
	 * Overwritten by each upload, so cancelUpload2 reaches only the most recent call; it stays
	 * null until the first upload.
	 */
	private Call pendingCall;

	/**Entries that have coordinates.*/
	private List<MediaItem> items2;

	/** When the newest located report was made, or null before any has come. */
	public com.valteno.android.core.dates.WDTDate getLatestDate() {
		// Items without a start date are skipped, and the strict comparison keeps the first of
		// equal dates. Example: start dates of 10, 30 and 20 millis give the item at 30.
		com.valteno.android.core.dates.WDTDate latest = null;
		if (items2 != null) {
			for (MediaItem item : items2) {
				if (item.getStartDate() != null && (latest == null || item.getStartDate().getMillis() > latest.getMillis())) {
					latest = item.getStartDate();
				}
			}
		}
		return latest;
	}

	/**
	 * Returns the items that have had coordinate data successfully loaded.
	 */
	public List<MediaItem> getItems() {
		// Returns the located items in items2, not the inherited items list, so the inherited
		// getItemCount counts a different list than this returns.
		return items2;
	}

	@Override
	public PlaceData newEntry() {
		// parseFeed gets its single reusable entry here; because it is a MediaItem, its clones can
		// be cast to MediaItem when located entries are collected.
		return new MediaItem();
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public void setPartitionId(String partitionId) {
		this.partitionId = partitionId;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setType2(String type) {
		this.feedType = type;
	}

	public void setLocation(GeoPoint location) {
		this.location = location;
	}

	public void setUploadEnabled(boolean enabled) {
		uploadEnabled = enabled;
	}

	/**
	 * Only the call stored by the last upload is cancelled; before any upload the null field is
	 * passed on as is.
	 */
	public void cancelUpload2() {
		NetworkErrors.cancel(pendingCall);
	}

	@Override
	protected boolean usesBundledOnly() {
		return true;
	}

	@Override
	protected String getBundledPath() {
		return "text/cj.rss";
	}

	@Override
	protected String getUrl() {
		String s = null;
		// partitionId must be set before this is called; an empty partition gives a null URL.
		// Values are inserted as given, without encoding. Example: partition "p1", type "video",
		// no channel name gives the base address followed by "?PartitionId=p1&type=video".
		if (!partitionId.isEmpty()) {
			s = String.format("http://api.celljournalist.com/Syndication/MediaRSSStandard?PartitionId=%s", partitionId);
			if (feedType != null) {
				s = s.concat(String.format("&type=%s", feedType));
			}
			if (channelName != null) {
				s = s.concat(String.format("&channel-name=%s", channelName));
			}
		}
		return s;
	}

	/**
	 * Gets null on success and the exception's localized message on failure.
	 */
	public interface UploadCallback {
		public void onUploaded(String errorMessage);
	}

	/**
	 * Uploads the given content with the given title, email, and description, if uploading is enabled.
	 */
	public void upload(String title, String email, String description, String contentType, byte[] content, final UploadCallback callback) {
		// When uploading is disabled, this returns without building a request and without calling
		// the callback.
		if (!uploadEnabled) {
			return;
		}

		//Build the body of the post request
		RequestBody body = buildUploadBody(title,email,description,contentType,content);

		Request request = new Request.Builder()
				.url("https://api.celljournalist.com/Media/VendorUpload/")
				.post(body)
				.build();

		ApiCallback apiCallback = new ApiCallback(true) {
			@Override
			public void onSuccess(Call call, Response response, byte[] data) {
				if (callback != null) {
					callback.onUploaded(null);
				}
			}

			@Override
			public void onFailure(Call call, Response response, IOException ex) {
				if (callback != null) {
					callback.onUploaded(ex.getLocalizedMessage());
				}
			}
		};

		// Stored before enqueueing so cancelUpload2 can reach the call while it is in flight.
		pendingCall = LocationManager2.getInstance().getHttpClient().newCall(request);
		pendingCall.enqueue(apiCallback);
	}

	private RequestBody buildUploadBody(String title, String email, String description, String contentType, byte[] content) {
		// vendorId and partitionId are always sent and channelId only when set. The content part
		// has no form name, and its media type is parsed from contentType.
		MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("vendorId", vendorId)
				.addFormDataPart("partitionId", partitionId);

		if (channelId != null) {
			builder.addFormDataPart("channelId", channelId);
		}

		builder.addFormDataPart("tags", "weather")
				.addFormDataPart("title", title)
				.addFormDataPart("email", email)
				.addFormDataPart("description", description)
				.addPart(RequestBody.create(MediaType.parse(contentType), content));

		//Include the location, if it is present
		if (location != null) {
			// The coordinates are sent as the decimal strings of the doubles, for example 45.5 and
			// -122.6.
			String longitude = Double.toString(location.longitude);
			String latitude = Double.toString(location.latitude);
			builder.addFormDataPart("longitude", longitude);
			builder.addFormDataPart("latitude", latitude);
		}
		return builder.build();
	}

	/** Parses the downloaded bytes with parseFeed below, which also keeps the located items. */
	@Override
	protected void onResult(Object object, String s) {
		super.onResult(object, s);
	}

	public void publishItems(List<?> list) {
		if (list != null) {
			// Each element must be a MediaItem, or the cast throws ClassCastException. An item may
			// go into both lists. A null list keeps the previous lists.
			ArrayList<MediaItem> items1 = new ArrayList<>();
			ArrayList<MediaItem> items2 = new ArrayList<>();
			for (MediaItem mediaItem : (List<MediaItem>) list) {
				if (mediaItem.isValid()) {
					items1.add(mediaItem);
				}
				if (mediaItem.hasCoordinates()) {
					items2.add(mediaItem);
				}
			}
			items = items1;
			this.items2 = items2;
		}

		// Observers are notified even for a null list if lists from an earlier call exist. They
		// receive the valid items, not the located ones.
		if (items != null || items2 != null) {
			setChanged();
			notifyObservers(items);
		}
	}

	/**Parses an Atom feed; entries with coordinates are also kept separately.*/
	@Override
	protected ArrayList<PlaceData> parseFeed(String data) {
		final ArrayList<PlaceData> dest = new ArrayList<>();
		final ArrayList<MediaItem> items = new ArrayList<>();
		final PlaceData entry = newEntry();

		RootElement root = new RootElement("http://www.w3.org/2005/Atom", "feed");
		Element event = root.getChild("http://www.w3.org/2005/Atom", "entry");
		event.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// A valid entry that also has coordinates is cloned twice, once into each list.
				// reset clears the entry for the next one.
				if (entry.isValid()) {
					dest.add((PlaceData) entry.clone());
				}
				if (entry.hasCoordinates()) {
					items.add((MediaItem) entry.clone());
				}
				entry.reset();
			}
		});
		event.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String ratingText = attributes.getValue("avgrating");
				// A missing or empty rating becomes 0. A decimal rating is rounded to the nearest
				// integer.
				int rating = ratingText != null && !ratingText.trim().equals("") ? (int) Math.round(Double.parseDouble(ratingText.trim())) : 0;
				// Example: avgrating "3.6" gives condition code 4.
				entry.setConditionCode(rating);
				String latitudeText = attributes.getValue("latitude");
				// Missing or empty coordinates become LocationCodes.MISSING_VALUE. Non-numeric
				// text throws NumberFormatException, which the SAXException catch below does not
				// handle.
				double latitude = latitudeText != null && !latitudeText.equals("") ? Double.parseDouble(latitudeText) : com.valteno.android.location.LocationCodes.MISSING_VALUE;
				String longitudeText = attributes.getValue("longitude");
				double longitude = longitudeText != null && !longitudeText.equals("") ? Double.parseDouble(longitudeText) : com.valteno.android.location.LocationCodes.MISSING_VALUE;
				String altitudeText = attributes.getValue("altitude");
				double altitude = altitudeText != null && !altitudeText.equals("") ? Double.parseDouble(altitudeText) : com.valteno.android.location.LocationCodes.MISSING_VALUE;
				entry.setCoordinatesAndAccuracy(latitude, longitude, altitude);
			}
		});
		//<title>
		Element title = event.getChild("http://www.w3.org/2005/Atom", "title");
		title.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				entry.setTagline(body.trim());
			}
		});
		//<id>
		Element id = event.getChild("http://www.w3.org/2005/Atom", "id");
		id.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The entry id text is kept in the summary field.
				entry.setSummary(body.trim());
			}
		});
		//<author> <name>
		Element name = event.getChild("http://www.w3.org/2005/Atom", "author").getChild("http://www.w3.org/2005/Atom", "name");
		name.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				entry.getMetadata().setAuthorName(body.trim());
			}
		});
		//<author> <uri>
		Element uri = event.getChild("http://www.w3.org/2005/Atom", "author").getChild("http://www.w3.org/2005/Atom", "uri");
		uri.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				entry.getMetadata().setAuthorUri(body.trim());
			}
		});
		//<published>
		Element pubDate = event.getChild("http://www.w3.org/2005/Atom", "published");
		pubDate.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// This parsed UTC date is what getLatestDate compares.
				entry.setStartDate(com.valteno.android.core.dates.WDTDate.parseUtc(body.trim()));
			}
		});
		//<updated>
		Element upDate = event.getChild("http://www.w3.org/2005/Atom", "updated");
		upDate.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				//ignored
			}
		});
		//<link>
		Element link = event.getChild("http://www.w3.org/2005/Atom", "link");
		link.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				String rel = attributes.getValue("rel");
				String label = attributes.getValue("type");
				String link = attributes.getValue("href");
				String heightText = attributes.getValue("height");
				// Height, width and length are stored in the EntryValue's priority, order and
				// count fields. Missing or empty values become 0.
				int height = heightText != null && !heightText.equals("") ? Integer.parseInt(heightText) : 0;
				String widthText = attributes.getValue("width");
				int width = widthText != null && !widthText.equals("") ? Integer.parseInt(widthText) : 0;
				String lengthText = attributes.getValue("length");
				int length = lengthText != null && !lengthText.equals("") ? Integer.parseInt(lengthText) : 0;

				EntryValue value = new EntryValue();
				value.priority = height;
				value.order = width;
				value.count = length;
				value.key = rel;
				value.value = link;
				value.label = label;

				// Links are keyed by their type attribute, so a later link of the same type
				// replaces an earlier one.
				entry.getEntries().put(label, value);
			}
		});
		//description
		Element desc = event.getChild("http://www.w3.org/2005/Atom", "description");
		desc.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				entry.setRawJson(body.trim());
			}
		});
		//<content>
		Element content = event.getChild("http://www.w3.org/2005/Atom", "content");
		content.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				entry.setHeadline(body.trim());
			}
		});
		//<point>
		Element point = event.getChild("http://www.georss.org/georss", "point");
		point.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Example: "45.5, -122.6" gives latitude 45.5 and longitude -122.6 as floats. Text
				// that does not split into exactly two parts is ignored.
				String[] values = body.trim().split(",");
				if (values.length == 2) {
					float lat = Float.parseFloat(values[0].trim());
					float lng = Float.parseFloat(values[1].trim());
					Extent dest1 = new Extent();
					dest1.latitude = lat;
					dest1.longitude = lng;
					entry.setExtent(dest1);
				}
			}
		});

		try {
			String xml = new String(data);
			// On a SAXException, the trace is printed and whatever was parsed before the error is
			// still returned.
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Replaced on every parse, with an empty list if no entry had coordinates.
		this.items2 = items;
		return dest;
	}
}
