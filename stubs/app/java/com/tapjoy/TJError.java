/* Stand-in for the Tapjoy SDK's event error (see TapjoyConnect). */
package com.tapjoy;

public class TJError {
}
