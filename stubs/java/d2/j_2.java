// Stand-in, under the shrunk name that the screens use, for the SOAP library's response text.
package d2;

import soap.ServiceResponse;

public class j_2 extends ServiceResponse {
    public j_2(String text) {
        super(text);
    }
}
