/*
 * A video clip model that deep-copies itself and picks one playable source and one thumbnail.
 * getBestSource and getMediaItem both try MIME types in a preference order through
 * findSourceByMime. Among matching sources, that method keeps the one whose width is nearest the
 * target width. When nothing matches, both fall back to getFallbackSource. getMediaItem wraps the
 * chosen source, the thumbnail nearest 360 wide and the clip id into a MediaItem2.
 */
package unnamed;

import com.valteno.android.core.dates.WDTDate;

import java.util.ArrayList;

public class Clip implements MediaItemHolder {
    public WDTDate airDate;

    public String id, title, subtitle, link;
    public ClipLink credit;

    public String category, section, kicker;

    public ArrayList<VideoSource> sources;
    public ArrayList<Thumbnail> thumbnails;

    public ClipDetails details;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone delegates to copy, so it never throws CloneNotSupportedException and returns a
        // deep copy.
        return this.copy();
    }

    public void reset() {
        this.airDate = null;

        this.id = null;
        this.title = null;
        this.subtitle = null;
        this.link = null;
        this.category = null;
        this.section = null;
        this.kicker = null;
        this.credit = null;
        // reset leaves empty lists rather than null, because the source and thumbnail lookups
        // iterate these lists without a null check.
        this.sources = new ArrayList<>();
        this.thumbnails = new ArrayList<>();
        this.details = null;
    }

    public Clip copy() {
        Clip result = new Clip();

        // airDate is shared by reference with the original. The strings are immutable, so sharing
        // them is harmless.
        result.airDate = this.airDate;

        result.id = this.id;
        result.title = this.title;
        result.subtitle = this.subtitle;
        result.link = this.link;
        result.credit = this.credit != null ? this.credit.copy() : null;

        result.category = this.category;
        result.section = this.section;
        result.kicker = this.kicker;

        // A null list stays null in the copy. A non-null list gets new element copies, each of
        // which copies its Size.
        if (this.sources != null) {
            result.sources = new ArrayList<>();

            for (VideoSource source : this.sources) {
                result.sources.add(source.copy());
            }
        }

        if (this.thumbnails != null) {
            result.thumbnails = new ArrayList<>();

            for (Thumbnail thumbnail : this.thumbnails) {
                result.thumbnails.add(thumbnail.copy());
            }
        }

        if (this.details != null) {
            result.details = this.details.copy();
        }

        return result;
    }

    public VideoSource getBestSource(Size idealMax) {
        VideoSource bestSource = null;

        if (idealMax == null) {
            // A null target defaults to 360 by 360.
            idealMax = new Size(360f, 360f);
        }

        // Try locating based on most desirable mime types
        bestSource = findSourceByMime("video/mp4", idealMax);
        if (bestSource == null) {
            bestSource = findSourceByMime("application/x-mpegURL", idealMax);
        }

        if (bestSource == null) {
            // If no desirable was found, try fall back to the fallback
            bestSource = getFallbackSource();
        }

        return bestSource;
    }

    public VideoSource getFallbackSource() {
        VideoSource bestSource = null;

        for (VideoSource source : sources) {
            // Later matches overwrite earlier ones, so the last source typed "video" wins. The
            // result is null when there is none.
            if (source.type != null && source.type.equals("video")) {
                bestSource = source;
            }
        }

        return bestSource;
    }

    public VideoSource findSourceByMime(String mimeType, Size idealMax) {
        VideoSource bestSource = null;

        for (VideoSource source : sources) {
            if (source.mimeType != null && source.mimeType.equals(mimeType)) {
                if (bestSource == null) {
                    bestSource = source;
                } else {
                    // Only width is compared. Because the test is strict, a tie keeps the earlier
                    // source. Example: with a target of 360 and widths 320 then 400, both
                    // differences are 40, so 320 stays. Matching sources need a non-null size.
                    float sourceDiff = Math.abs(idealMax.width - source.size.width);
                    float bestDiff = Math.abs(idealMax.width - bestSource.size.width);
                    if (sourceDiff < bestDiff) {
                        bestSource = source;
                    }
                }
            }
        }

        return bestSource;
    }

    public String getBestThumbnailUrl(Size idealMax) {
        Thumbnail bestThumbnail = null;

        // Unlike the source lookup, this loop has no filter, so any thumbnail can win. The result
        // is null only when the list is empty.
        for (Thumbnail thumbnail : thumbnails) {
            if (bestThumbnail == null) {
                bestThumbnail = thumbnail;
            } else {
                float thumbDiff = Math.abs(idealMax.width - thumbnail.size.width);
                float bestDiff = Math.abs(idealMax.width - bestThumbnail.size.width);
                if (thumbDiff < bestDiff) {
                    bestThumbnail = thumbnail;
                }
            }
        }

        return bestThumbnail != null ? bestThumbnail.url : null;
    }

    @Override
    public MediaItem2 getMediaItem() {
        MediaItem2 item = new MediaItem2();

        VideoSource videoSource = null;

        // This order adds "video/mp4-h264bp-aac" between plain MP4 and HLS, which getBestSource
        // does not try.
        videoSource = findSourceByMime("video/mp4",new Size(360,360));

        if (videoSource == null) {
            videoSource = findSourceByMime("video/mp4-h264bp-aac", new Size(360, 360));
        }

        if (videoSource == null) {
            videoSource = findSourceByMime("application/x-mpegURL", new Size(360, 360));
        }

        if (videoSource == null) {
            videoSource = getFallbackSource();
        }

        // A clip with no matching source gets no link and no kind, and shows as its thumbnail.
        if (videoSource != null) {
            item.setLink(videoSource.url);
            item.setMediaKind(MediaItem2.MediaKind.VIDEO,videoSource.mimeType);
        }
        item.setImageUrl(getBestThumbnailUrl(new Size(360, 360)));
        // The clip id, not a URL, is passed as the media URL.
        item.setMediaUrl(id);

        return item;
    }
}
