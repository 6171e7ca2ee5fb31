// Stand-in for the Facebook SDK (share model): the base of what can be shared.
package com.facebook.share.model;

public abstract class ShareContent {
}
