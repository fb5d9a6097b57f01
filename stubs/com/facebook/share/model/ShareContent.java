// Stand-in for the Facebook SDK's ShareContent (the real SDK is not served here): only the members the Mars SDK calls.
package com.facebook.share.model;

public abstract class ShareContent
{
}
