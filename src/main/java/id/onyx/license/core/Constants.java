/*
 * Shared names for the key ring files, the key user id and the secret key passphrase.
 */
package id.onyx.license.core;

public class Constants {


    public static final String  PRIVATE_KEY_FILENAME = "secret.asc";
    public static final String  PUBLIC_KEY_FILENAME = "pub.asc";

    public static final String IDENTITY = "ONYX";
    public static final String PASSPHRASE = "CHANGE_ME_PASSPHRASE";

}
