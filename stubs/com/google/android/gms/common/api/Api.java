// Stand-in for Google Play services' Api (the real SDK is not served here): only the members the Mars SDK calls.
package com.google.android.gms.common.api;

public final class Api
{
}
