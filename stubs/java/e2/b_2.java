// Stand-in, under the shrunk name that the screens use, for the SOAP library's HTTP transport: a calls.
package e2;

import d2.k_2;
import transport.HttpTransport;

public class b_2 extends HttpTransport {
    public b_2(int timeout) {
        super(timeout);
    }

    public void a(String soapAction, k_2 envelope) throws Exception {
        envelope.dotNet = envelope.j;
        envelope.body = envelope.b;
        call(soapAction, envelope);
    }
}
