// Stand-in for Facebook Audience Network (not served; an ad service): an ad, as the listeners see it.
package com.facebook.ads;

public interface Ad {
}
