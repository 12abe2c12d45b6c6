// Stand-in for the SOAP client library that the app was built with (not served by any registry):
// the text that an operation answered.
package soap;

public class ServiceResponse {
    private final String text;

    public ServiceResponse(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
