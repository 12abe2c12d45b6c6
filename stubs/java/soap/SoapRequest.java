// Stand-in for the SOAP client library that the app was built with (not served by any registry):
// the body of a request, an operation in a namespace with its parameters in order.
package soap;

import java.util.ArrayList;
import java.util.List;

public class SoapRequest {
    public final String namespace;
    public final String name;
    public final List<RequestParam> properties = new ArrayList<>();

    public SoapRequest(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(RequestParam param) {
        properties.add(param);
    }
}
