// Stand-in, under the shrunk name that the screens use, for the SOAP library's request: l adds a parameter.
package d2;

import soap.SoapRequest;

public class i_2 extends SoapRequest {
    public i_2(String namespace, String name) {
        super(namespace, name);
    }

    public void l(h_2 param) {
        param.name = param.b;
        param.value = param.e;
        param.type = param.f;
        addProperty(param);
    }
}
