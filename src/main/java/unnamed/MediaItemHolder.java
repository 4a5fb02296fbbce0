package unnamed;

/**
 * Provides access to a media item.
 */
public interface MediaItemHolder {
	MediaItem2 getMediaItem();
}
