/*
 * Empty marker event that FullScreenAdManager posts on the EventBus to end an ad flow.
 */
package com.telrovik.trans.text.core;

public class AdCloseEvent {

}
