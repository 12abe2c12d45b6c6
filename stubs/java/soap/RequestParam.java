// Stand-in for the SOAP client library that the app was built with (not served by any registry):
// one named parameter of a SoapRequest.
package soap;

public class RequestParam {
    public String name;
    public Object value;
    public Class<?> type;
}
