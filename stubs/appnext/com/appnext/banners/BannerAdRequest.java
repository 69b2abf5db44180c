// Stand-in for the Appnext ad SDK (not served by any registry): only the members this app calls. It serves no ads.
package com.appnext.banners;

public class BannerAdRequest {
}
