// A stand-in for the ads service's ad request: it holds nothing, as no ad is loaded.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
