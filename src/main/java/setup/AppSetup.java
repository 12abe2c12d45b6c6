/*
 * Sets HttpTransport's shared static address from a system property, falling back to a local
 * address. The tests set that property to point at their own service.
 */
package setup;

import transport.HttpTransport;

/** Points the SOAP transport at the web service, before each call. */
public final class AppSetup {
    /** The setting that holds the service's address; by default the service runs on this machine. */
    public static final String SERVICE_URL = "eqmshry.service.url";

    public static void init() {
        HttpTransport.address = System.getProperty(SERVICE_URL, "http://127.0.0.1:8080/");
    }
}
