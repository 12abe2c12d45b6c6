/*
 * Holds one booth's name, number and coordinates, all kept as strings.
 */
package common;

/** One booth of GetBoothDistAsmb's reply. */
public final class BoothInfo {
    public String boothName, boothNo, latitude, longitude;

    /** The search dialog lists and filters booths by name. */
    @Override
    public String toString() {
        return boothName;
    }
}
