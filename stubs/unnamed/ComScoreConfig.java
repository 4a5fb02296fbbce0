/* Stand-in for the comScore analytics SDK (not served on Maven Central): keeps its configuration and foreground state; sends nothing. */
package unnamed;

public class ComScoreConfig {
    public final String publisherId, secret, tag;

    private ComScoreConfig(Builder builder) {
        publisherId = builder.publisherId;
        secret = builder.secret;
        tag = builder.tag;
    }

    public static class Builder {
        private String publisherId, secret, tag;

        public Builder setPublisherId(String publisherId) { this.publisherId = publisherId; return this; }
        public Builder setSecret(String secret) { this.secret = secret; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }

        public ComScoreConfig build() {
            return new ComScoreConfig(this);
        }
    }
}
