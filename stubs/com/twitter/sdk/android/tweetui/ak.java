/* Stand-in for Twitter Kit's tweet UI (a sign-in service; its obfuscated names as the app calls them): a list timeline. */
package com.twitter.sdk.android.tweetui;

/** The tweets of a list, named by its slug and its owner's screen name. */
public class ak implements t {
    private final String slug;
    private final String owner;

    ak(String slug, String owner) {
        this.slug = slug;
        this.owner = owner;
    }

    @Override
    public String a() {
        return owner + "/" + slug;
    }

    /** Builds a list timeline. */
    public static class a {
        private String slug;
        private String owner;

        public a a(String slug, String ownerScreenName) {
            this.slug = slug;
            this.owner = ownerScreenName;
            return this;
        }

        public ak a() {
            return new ak(slug, owner);
        }
    }
}
