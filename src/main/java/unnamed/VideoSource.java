/*
 * One encoding of a clip, with its URL, MIME type, type string, size, bitrate, file size and
 * duration. copy duplicates the Size and copies the other fields by value or by shared immutable
 * reference, and it requires size to be non-null.
 */
package unnamed;

public class VideoSource implements Cloneable {
    public String type, url, mimeType;
    public Size size;
    public long bitrate, fileSize, duration;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public VideoSource copy() {
        VideoSource result = new VideoSource();

        result.type = this.type;
        result.url = this.url;
        result.mimeType = this.mimeType;
        result.size = this.size.copy();
        result.bitrate = this.bitrate;
        result.fileSize = this.fileSize;
        result.duration = this.duration;

        return result;
    }
}
