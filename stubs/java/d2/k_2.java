// Stand-in, under the shrunk name that the screens use, for the SOAP library's envelope:
// j dotNet, b body, e() the response; e2.b_2.a hands j and b on to SoapEnvelope.
package d2;

import soap.SoapEnvelope;
import soap.SoapRequest;

public class k_2 extends SoapEnvelope {
    public boolean j;
    public SoapRequest b;

    public Object e() {
        return getResponse() == null ? null : new j_2(getResponse().toString());
    }
}
