/*
 * Empty marker event that FullScreenAdManager posts when it skips an interstitial.
 */
package com.telrovik.trans.text.core;

public class AdDialogCloseEvent {
}
