// Stand-in for Millennial Media's MMRequest (not served by Maven Central): a request with nothing to send.
package com.millennialmedia.android;

public class MMRequest {
}
