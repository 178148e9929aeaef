/*
 * Stand-in for OnBannerListener of com.youth.banner (banner 1.x): a tap on the banner.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /**
     * @param position index of the image shown when tapped, from 0
     */
    void OnBannerClick(int position);
}
