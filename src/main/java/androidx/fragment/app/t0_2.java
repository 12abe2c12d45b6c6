/*
 * Appends a parameter to a SOAP request and returns a fresh RequestParam, so callers can build one
 * request field after another.
 */
package androidx.fragment.app;

import soap.RequestParam;
import soap.SoapRequest;

/** Adds a parameter to a SOAP request and hands back a new, empty one for the next. */
public final class t0_2 {
    public static RequestParam d(SoapRequest request, RequestParam param) {
        request.addProperty(param);
        return new RequestParam();
    }
}
