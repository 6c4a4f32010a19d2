// A small replacement for NewbieGuide's HighlightOptions, written for this app.
package com.app.hubert.guide.model;

/**
 * The nested Builder fills one instance, and build() returns that same instance each time.
 */
public class HighlightOptions {
    boolean fetchLocationEveryTime;
    RelativeGuide relativeGuide;

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        public Builder isFetchLocationEveryTime(boolean b) {
            options.fetchLocationEveryTime = b;
            return this;
        }

        public Builder setRelativeGuide(RelativeGuide relativeGuide) {
            options.relativeGuide = relativeGuide;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}
