/*
 * Loads an RSS feed from the URL given to the constructor. When a download result arrives, the
 * bytes are turned into a string and handed to a background AsyncTask. The task's SAX listeners
 * fill one reusable Clip per item and copy it into a list. After parsing, the list is stored as
 * the loader's items and observers are notified. The task holds the loader only weakly, so results
 * for a loader that has been collected are dropped.
 */
package unnamed;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.text.Html;
import android.util.Xml;

import com.valteno.android.core.dates.WDTDate;
import com.valteno.android.utils.DateTimeUtils;
import com.valteno.android.utils.StringUtils;
import com.valteno.android.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Consumes RSS items found in an RSS feed.
 */
public class RssFeedLoader2 extends ItemListLoader {
	/*	private member fields	*/
	/**
	 * Location of the RSS feed.
	 */
	private String feedUrl;

	/**
	 * Stored unchanged; getUrl returns it as the feed address.
	 */
	public RssFeedLoader2(String url) {
		this.feedUrl = url;
	}

	@Override
	protected String getUrl() {
		return feedUrl;
	}

	@Override
	protected Map<String, String> getHeaders() {
		return null;
	}

	@Override
	protected void onResult(Object object, String s) {
		// A null result leaves the items and observers untouched.
		if (object != null) {
			byte[] data = (byte[]) object;
			String xml = new String(data);

			// Parsing runs in the background. The XML string is the task's only parameter and is
			// read back as data[0].
			ThreadUtils.executeTask(new RssParseTask(this), xml);
		}
	}

	private static class RssParseTask extends AsyncTask<String, Void, ArrayList<Clip>> {
		/**Loader that receives the parsed items.*/
		private WeakReference<RssFeedLoader2> activityRef;

		@Override
		protected ArrayList<Clip> doInBackground(String... params) {
			return parseItems(params);
		}

		@Override
		protected void onPostExecute(ArrayList<Clip> clips) {
			deliverItems(clips);
		}

		RssParseTask(RssFeedLoader2 activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		protected ArrayList<Clip> parseItems(String... data) {
			// The listeners share one Clip; each item end copies it into the list and resets it,
			// so the next item starts empty.
			final ArrayList<Clip> items2 = new ArrayList<>();
			final Clip clip = new Clip();
			clip.reset();
			RootElement root;
			Element element;
			root = new RootElement("rss");
			element = root.getChild("channel").getChild("item");
			element.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Every item is added, whatever fields it ended up with.
					items2.add(clip.copy());
					clip.reset();
				}
			});
			//title: normal and camel case
			Element title1 = element.getChild("title");
			title1.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					clip.id = body;
				}
			});
			Element title2 = element.getChild("Title");
			title2.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					clip.id = body;
				}
			});
			//link: href attribute or text
			Element link1 = element.getChild("link");
			// The href attribute is used first, and non-empty element text then replaces it.
			// Example: a link with href "a" and text "b" gives "b".
			link1.setTextElementListener(new TextElementListener() {
				@Override
				public void start(Attributes attributes) {
					String link = attributes.getValue("href");
					if (link != null) {
						clip.subtitle = link;
					}
				}

				@Override
				public void end(String body) {
					if (body != null && !body.equals("")) {
						clip.subtitle = body;
					}
				}
			});
			//description: normal and camel case
			Element description1 = element.getChild("description");
			description1.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					clip.title = toPlainText(body);
				}
			});
			Element description2 = element.getChild("Description");
			description2.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					clip.title = toPlainText(body);
				}
			});
			//pubDate
			Element pubDate = element.getChild("pubDate");
			pubDate.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					if (StringUtils.hasText(body)) {
						// An unparsable date gives no calendar, so airDate keeps its value from
						// reset.
						GregorianCalendar cal = (GregorianCalendar) DateTimeUtils.parseRfc822(body);
						if (cal != null) {
							clip.airDate = new WDTDate(cal);
						}
					}
				}
			});
			//guid
			Element guid = element.getChild("guid");
			guid.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					clip.link = body;
				}
			});
			//* * * Media RSS * * * - can have multiple items
			Element mediaGroup = element.getChild("http://search.yahoo.com/mrss/", "group");
			// Both media:content inside media:group and media:content directly in the item append
			// to sources.
			final Element mediaContent = mediaGroup.getChild("http://search.yahoo.com/mrss/", "content");
			Element encEnclosure = element.getChild("enclosure");
			encEnclosure.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// Each enclosure replaces the credit, so only the last one in an item is kept.
					clip.credit = new ClipLink();
					clip.credit.text = attributes.getValue("type");
					clip.credit.url = attributes.getValue("url");
				}
			});
			//<snapshots> <media:thumbnail>
			Element cjThumbnails = element.getChild("snapshots");
			Element cjThumbnail = cjThumbnails.getChild("http://search.yahoo.com/mrss/", "thumbnail");
			cjThumbnail.setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// Snapshot thumbnails carry only a URL; their size stays at the default of a
					// new Size.
					Thumbnail thumb = new Thumbnail();
					thumb.url = body;
					thumb.size = new Size();
					clip.thumbnails.add(thumb);
				}
			});
			//<media:thumbnail>
			Element mediaThumbnail = element.getChild("http://search.yahoo.com/mrss/", "thumbnail");
			mediaThumbnail.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					String width = attributes.getValue("width");
					String height = attributes.getValue("height");
					Thumbnail thumb = new Thumbnail();
					thumb.url = attributes.getValue("url");
					thumb.size = new Size();
					// A missing width or height becomes 0; non-numeric text throws
					// NumberFormatException.
					thumb.size.width = width != null ? Float.parseFloat(width) : 0;
					thumb.size.height = height != null ? Float.parseFloat(height) : 0;
					clip.thumbnails.add(thumb);
				}
			});
			//<media:content>
			element.getChild("http://search.yahoo.com/mrss/", "content").setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					VideoSource mediaItem = parseMediaContent(attributes);
					clip.sources.add(mediaItem);
				}
			});
			//<media:group> <media:content>
			mediaContent.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					VideoSource mediaItem = parseMediaContent(attributes);
					clip.sources.add(mediaItem);
				}
			});
			//animation extension
			Element atvIntermedia = element.getChild("urn:x-valteno.com:rss-animation-extension-1.0", "animation");
			atvIntermedia.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// Every attribute here is required: a missing one makes the parse call throw.
					// The cycles, frameDuration and pauseDuration values are stored in the
					// bitrate, frameRate and aspectRatio fields.
					int width = Integer.parseInt(attributes.getValue("width"));
					int height = Integer.parseInt(attributes.getValue("height"));
					int playPause = Integer.parseInt(attributes.getValue("cycles"));
					float fps = Float.parseFloat(attributes.getValue("frameDuration"));
					float loopPause = Float.parseFloat(attributes.getValue("pauseDuration"));
					Size size = new Size(width, height);
					ClipDetails intermedia = new ClipDetails();
					intermedia.size = size;
					intermedia.bitrate = playPause;
					intermedia.frameRate = fps;
					intermedia.aspectRatio = loopPause;
					clip.details = intermedia;
				}
			});
			atvIntermedia.getChild("urn:x-valteno.com:rss-animation-extension-1.0", "frame").setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					// Frames are children of the animation element, so its start listener has
					// already set clip.details by the time this runs.
					clip.details.tags.add(attributes.getValue("url"));
				}
			});
			//parse the XML:
			try {
				String raw = new String(data[0]);
				Xml.parse(raw, root.getContentHandler());
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return items2;
		}

		protected void deliverItems(ArrayList<Clip> items2) {
			// This runs on the main thread after parsing. It replaces items even with an empty
			// list.
			RssFeedLoader2 activity = activityRef.get();
			if (activity != null) {
				activity.items = items2;
				activity.setChanged();
				activity.notifyObservers(items2);
			}
		}

		private String toPlainText(String rawText) {
			String text;
			if (rawText != null) {
				text = Html.fromHtml(rawText).toString();
				//strip remaining tags
				text = text.replaceAll("<(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span).*?/>", " ");
				text = text.replaceAll("<(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span).*?>", " ");
				text = text.replaceAll("</(img|input|br|hr|link|base|basefont|frame|iframe|meta|area|col|param|div|span)>", " ");
				//newlines, non-breaking spaces and object replacement characters
				text = text.replace('\n', ' ');
				text = text.replace('\u00A0', ' ');
				text = text.replace('\ufffc', ' ');
				// A single pass halves runs of spaces rather than collapsing them: four spaces
				// become two.
				text = text.replaceAll("  ", " ");
				text = text.trim();
			} else {
				text = "";
			}
			return text;
		}

		private VideoSource parseMediaContent(Attributes attributes) {
			String url = attributes.getValue("url");
			String mimeType = attributes.getValue("type");
			String medium = attributes.getValue("medium");

			VideoSource mediaItem = new VideoSource();
			mediaItem.url = url;
			mediaItem.mimeType = mimeType;
			mediaItem.type = medium;
			try {
				String bitRate1 = attributes.getValue("bitrate");
				// Bitrate and fileSize share one try block, so a bad value in either sets both to
				// 0.
				mediaItem.bitrate = Long.parseLong(bitRate1 != null ? bitRate1 : "0");
				String size1 = attributes.getValue("fileSize");
				mediaItem.fileSize = Long.parseLong(size1 != null ? size1 : "0");
			} catch (NumberFormatException e) {
				mediaItem.bitrate = 0;
				mediaItem.fileSize = 0;
			}
			String duration1 = attributes.getValue("duration");
			// Seconds are converted to milliseconds, for example "90" gives 90000. A non-integer
			// duration such as "12.5" throws, because nothing catches it here.
			mediaItem.duration = 1000L * Long.parseLong(duration1 != null ? duration1 : "0"); //seconds to milliseconds
			mediaItem.size = new Size();
			try {
				String width1 = attributes.getValue("width");
				String height1 = attributes.getValue("height");
				mediaItem.size.width = StringUtils.hasText(width1) ? Float.parseFloat(width1) : 0;
				mediaItem.size.height = StringUtils.hasText(height1) ? Float.parseFloat(height1) : 0;
			} catch (NumberFormatException e) {
				mediaItem.size.width = 0;
				mediaItem.size.height = 0;
			}
			return mediaItem;
		}
	}

}
