/*
 * Generates an OpenPGP key ring made of a DSA signing master key and an ElGamal encryption subkey,
 * and writes the secret and public rings as armored text into a directory. Both key pairs are made
 * once, by field initializers at construction, so every export from one instance writes the same
 * keys. The public exportKeyPair opens the two files and passes the streams to the private
 * overload, which builds the ring generator and encodes both rings. The BouncyCastle provider must
 * be registered under the name "BC" before construction, because both key pair generators ask for
 * it by that name.
 */
package id.onyx.license.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;

public class DSAElGamalKeyRingGenerator {

    /**
     * Initializers run in declaration order during construction; if the "BC" provider is missing,
     * getInstance fails and construction throws a RuntimeException.
     */
    private final KeyPair dsaKp = generateDSAKeyPair();
    private final KeyPair elgKp = generateElGamalKeyPair();

    /**
     * Declared after the key pair fields, but as a constant variable it already holds 1024 when
     * generateDSAKeyPair runs during field initialization.
     */
    private static final int KEY_SIZE = 1024;


    private KeyPair generateDSAKeyPair () {
        final KeyPairGenerator dsaKpg;
        try {
            dsaKpg = KeyPairGenerator.getInstance ("DSA", "BC");
        } catch (final Exception e) {
            throw new RuntimeException ("Cannot instantiate the DSA key pair generator", e);
        }
        dsaKpg.initialize (KEY_SIZE);
        return dsaKpg.generateKeyPair ();
    }

    private KeyPair generateElGamalKeyPair () {


        KeyPairGenerator elgKpg = null;
        try {
            elgKpg = KeyPairGenerator.getInstance ("ELGAMAL", "BC");
        } catch (final Exception e) {
            throw new RuntimeException ("Cannot instantiate the ELGAMAL key pair generator", e);
        }
        // Fixed ElGamal group parameters
        final BigInteger g = new BigInteger ("153d5d6172adb43045b68ae8e1de1070b6137005686d29d3d73a7749197681ee5b212c9b96bfdcfa5b20cd5e3fd2044895d609cf9b410b7a0f12ca1cb9a428cc", 16);
        final BigInteger p = new BigInteger ("9494fec095f3b85ee286542b3836fc81a5dd0a0349b4c239dd38744d486cf8e31db8bcb7d33b41abb9e5a33cca9144b1cef332c94bf0573bf047a3aca98cdf3b", 16);
        final ElGamalParameterSpec elParams = new ElGamalParameterSpec (p, g);
        try {
            elgKpg.initialize (elParams);
        } catch (final InvalidAlgorithmParameterException e) {
            throw new RuntimeException ("Cannot initialize the ELGAMAL key pair generator", e);
        }
        return elgKpg.generateKeyPair ();
    }

    public void exportKeyPair (final File outputDirectory) throws IOException {
        final File secretKeyFile = new File (outputDirectory, Constants.PRIVATE_KEY_FILENAME);
        final File publicKeyFile = new File (outputDirectory, Constants.PUBLIC_KEY_FILENAME);
        // Both streams start as null so the finally block closes only those that opened; if the
        // public file cannot be created, the secret stream is still closed.
        FileOutputStream secretKeyOut = null;
        FileOutputStream publicKeyOut = null;
        try {
            secretKeyOut = new FileOutputStream(secretKeyFile);
            publicKeyOut = new FileOutputStream(publicKeyFile);
            exportKeyPair(secretKeyOut, publicKeyOut, dsaKp, elgKp);
        } finally {
            if (secretKeyOut != null) {
                secretKeyOut.close();
            }
            if (publicKeyOut != null) {
                publicKeyOut.close();
            }
        }
    }

    private void exportKeyPair (OutputStream secretOut, OutputStream publicOut, final KeyPair dsaKp, final KeyPair elgKp) throws IOException {
        final PGPKeyRingGenerator keyRingGen;
        try {
            // Both key pairs are stamped with the current time as their creation time.
            final JcaPGPKeyPair dsaKeyPair = new JcaPGPKeyPair (PublicKeyAlgorithmTags.DSA, dsaKp, new Date ());
            final JcaPGPKeyPair elgKeyPair = new JcaPGPKeyPair (PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT, elgKp, new Date ());

            final PGPDigestCalculator sha1Calc = new JcaPGPDigestCalculatorProviderBuilder ().build ().get (HashAlgorithmTags.SHA1);
            // The DSA key is the master key, self-certified with a positive certification for the
            // shared identity and hashed with SHA-1; both secret keys are encrypted with AES-256
            // under the shared passphrase, and no extra signature subpackets are added.
            keyRingGen = new PGPKeyRingGenerator (PGPSignature.POSITIVE_CERTIFICATION,
                    dsaKeyPair,
                    Constants.IDENTITY,
                    sha1Calc, null, null,
                    new JcaPGPContentSignerBuilder (
                            dsaKeyPair.getPublicKey ().getAlgorithm (),
                            HashAlgorithmTags.SHA1
                    ),
                    new JcePBESecretKeyEncryptorBuilder (PGPEncryptedData.AES_256, sha1Calc).setProvider ("BC").build (Constants.PASSPHRASE.toCharArray ())
            );
            // Binds the ElGamal key to the DSA master key as a subkey, so both rings carry a
            // signing key and an encryption key.
            keyRingGen.addSubKey (elgKeyPair);
        } catch (final PGPException e) {
            throw new RuntimeException ("Cannot initialize the PGP key ring generator", e);
        }
        // Closing the armor wrapper writes the armor footer; the file streams underneath are
        // closed again by the caller's finally block.
        secretOut = new ArmoredOutputStream (secretOut);
        keyRingGen.generateSecretKeyRing ().encode (secretOut);
        secretOut.close ();
        publicOut = new ArmoredOutputStream (publicOut);
        keyRingGen.generatePublicKeyRing ().encode (publicOut);
        publicOut.close ();

    }



}
