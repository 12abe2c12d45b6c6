/*
 * Checks CryptoHelper from outside: encrypt changes a ten-digit mobile number and decrypt restores
 * it, while decrypt returns unchanged any reply that is not its cipher text, such as error texts,
 * JSON or status words.
 */
package security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CryptoHelperTest {
    @Test
    public void decryptUndoesEncrypt() throws Exception {
        String cipherText = CryptoHelper.encrypt("9876543210");
        assertNotEquals("9876543210", cipherText);
        assertEquals("9876543210", CryptoHelper.decrypt(cipherText));
    }

    @Test
    public void textThatIsNotCipherTextComesBackUnchanged() throws Exception {
        // The inputs include the empty string and a padded string ending in ==, both of which must
        // come back as they are without an exception.
        for (String reply : new String[]{"Error: java.net.ConnectException", "[]", "Success", "Disabled", "", "ABCDEFGHIJKLMNOPQRSTUV=="}) {
            assertEquals(reply, CryptoHelper.decrypt(reply));
        }
    }
}
