package standin;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the weather report upload server (api.celljournalist.com/Media/VendorUpload/): it
 * reads each multipart form posted to it (the boundary from its Content-Type), keeps the form's
 * named fields and its unnamed media part in memory, and answers 200, the server's answer to an
 * accepted upload. A test reads back what it received.
 */
public final class UploadServer {

    /** One upload received. */
    public static final class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String mediaType;
        public byte[] media;
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    private final List<Upload> uploads = new ArrayList<>();

    boolean handles(URI uri) {
        return uri.getHost().equals("api.celljournalist.com") && uri.getPath().startsWith("/Media/VendorUpload");
    }

    /** The uploads received so far, in order. */
    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    synchronized StandInServer.Answer answer(String method, String contentType, byte[] body) {
        int at = contentType != null ? contentType.indexOf("boundary=") : -1;
        if (!method.equals("POST") || at < 0) {
            return new StandInServer.Answer(400, "text/plain", new byte[0]);
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        Upload upload = new Upload();
        // ISO-8859-1 keeps each byte as one character, so the media part's bytes come back unchanged.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue; // the preamble and the closing "--"
            }
            String headers = part.substring(0, headersEnd);
            // the content ends with the line break before the next boundary
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                upload.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            } else {
                Matcher type = TYPE.matcher(headers);
                upload.mediaType = type.find() ? type.group(1).trim() : null;
                upload.media = content;
            }
        }
        uploads.add(upload);
        return new StandInServer.Answer(200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
    }
}
