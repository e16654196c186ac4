/* Stand-in for the Tapjoy SDK's event action request (see TapjoyConnect). */
package com.tapjoy;

public class TJEventRequest {
}
