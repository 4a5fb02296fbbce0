/*
 * Holds one media item: its identifier, published date, image, link, description and media URLs,
 * and the kind of media it is.
 */
package unnamed;

import com.valteno.android.core.dates.WDTDate;

public class MediaItem2 {
	/*	public member fields	*/
	public String identifier;
	public WDTDate publishedDate;
	/*	private member fields	*/
	private String imageUrl;
	private String link;
	private String description;
	private String mediaUrl;
	/**
	 * Identifies what type of media this item represents.
	 */
	private MediaKind mediaKind;
	/**
	 * Set only together with mediaKind, in setMediaKind. It has no getter here.
	 */
	private String mediaKindName;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public MediaKind getMediaKind() {
		return mediaKind;
	}

	/**
	 * Both kind fields are set in one call so the enum and its name stay paired.
	 */
	public void setMediaKind(MediaKind mediaKind, String mediaKindName) {
		this.mediaKind = mediaKind;
		this.mediaKindName = mediaKindName;
	}

	/*	public member enums	*/
	public enum MediaKind {
		IMAGE,	VIDEO,	ANIMATED_IMAGE
	}
}
