// Stand-in, under the shrunk name that the screens use, for the SOAP library's parameter:
// b name, e value, f type; i_2.l hands them on to RequestParam.
package d2;

import soap.RequestParam;

public class h_2 extends RequestParam {
    public String b;
    public Object e;
    public Class<?> f;
}
