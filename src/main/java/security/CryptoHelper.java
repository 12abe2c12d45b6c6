/*
 * Encrypts text to Base64 with AES in ECB mode and PKCS5 padding under one fixed key, and reverses
 * it. decrypt falls back to its input whenever that input is not valid cipher text. A separate
 * check reads the process status file to tell whether a tracer is attached.
 */
package security;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the app's key, Base64 text: the encoding that the app and the web service share for
 * mobile numbers, OTPs, keys and the replies of the login operations.
 */
public final class CryptoHelper {
    private static final SecretKeySpec KEY =
            new SecretKeySpec("q7Ey6dVt0EjS9pKw".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        // Padding always adds 1 to 16 bytes. A 10-digit mobile number becomes one 16-byte block,
        // which encodes to 24 Base64 characters.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A text that is not cipher text of this key, such as a plain reply or an error, comes back unchanged. */
    public static String decrypt(String text) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException notBase64) {
            return text;
        }
        // AES output is whole 16-byte blocks, so an empty or ragged length cannot be cipher text.
        // For example, a string that decodes to 20 bytes is returned untouched.
        if (data.length == 0 || data.length % 16 != 0) {
            return text;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, KEY);
        // A padding error after decryption is the last sign that the text was not made with this
        // key, so it also returns the input.
        try {
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException notOurs) {
            return text;
        }
    }

    /** True when a tracer (a debugger) is attached to this process. */
    public static boolean isDebuggerAttached() throws Exception {
        for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
            if (line.startsWith("TracerPid:")) {
                // The value after the label is the tracer's process id, or 0 when there is none.
                // Any other value counts as attached.
                return !line.substring("TracerPid:".length()).trim().equals("0");
            }
        }
        // A status file without that line gives false.
        return false;
    }
}
