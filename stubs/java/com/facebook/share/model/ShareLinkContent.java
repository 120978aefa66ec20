// Stand-in for the Facebook SDK's ShareLinkContent: a plain value object with a Builder.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final String contentTitle;
    private final String contentDescription;
    private final Uri imageUrl;
    private final Uri contentUrl;

    private ShareLinkContent(Builder b) {
        contentTitle = b.contentTitle;
        contentDescription = b.contentDescription;
        imageUrl = b.imageUrl;
        contentUrl = b.contentUrl;
    }

    public String getContentTitle() { return contentTitle; }
    public String getContentDescription() { return contentDescription; }
    public Uri getImageUrl() { return imageUrl; }
    public Uri getContentUrl() { return contentUrl; }

    public static class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri imageUrl;
        private Uri contentUrl;

        public Builder setContentTitle(String v) { contentTitle = v; return this; }
        public Builder setContentDescription(String v) { contentDescription = v; return this; }
        public Builder setImageUrl(Uri v) { imageUrl = v; return this; }
        public Builder setContentUrl(Uri v) { contentUrl = v; return this; }
        public ShareLinkContent build() { return new ShareLinkContent(this); }
    }
}
