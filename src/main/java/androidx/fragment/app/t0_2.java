package androidx.fragment.app;

import d2.h_2;
import d2.i_2;
import soap.RequestParam;
import soap.SoapRequest;

/** Adds a parameter to a SOAP request and hands back a new, empty one for the next. */
public final class t0_2 {
    public static h_2 d(i_2 request, h_2 param) {
        request.l(param);
        return new h_2();
    }

    public static RequestParam d(SoapRequest request, RequestParam param) {
        request.addProperty(param);
        return new RequestParam();
    }
}
