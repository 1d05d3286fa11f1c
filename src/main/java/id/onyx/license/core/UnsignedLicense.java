/*
 * Holds license properties that have not been signed yet and turns them into an ASCII-armored
 * OpenPGP signed message. Properties come from the no-arg constructor, a file or a string, and are
 * loaded into the inherited licenseProperties. sign finds a signing key in a secret key ring and
 * decrypts it with the passphrase. It then writes a compressed, one-pass-signed literal packet
 * holding getContent() as UTF-8. readSecretKey, extractPrivateKey and keyIsAppropriate serve only
 * sign.
 */
package id.onyx.license.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.PGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

public class UnsignedLicense extends AbstractLicense {

    public UnsignedLicense() {
        // no-op
    }

    public UnsignedLicense(File file) throws IOException {
        licenseProperties.load(new FileInputStream(file));
    }

    /**
     * The string is turned into bytes with the platform default charset before loading.
     */
    public UnsignedLicense(String licenseContent) throws IOException {
        licenseProperties.load(new ByteArrayInputStream(licenseContent.getBytes()));
    }

    /**
     * Returns the armored text. Throws IllegalArgumentException if no matching signing key exists,
     * and PGPException if the passphrase cannot decrypt the key. The "BC" provider must be
     * registered with the JCA for the signer and decryptor builders to resolve it.
     */
    public String sign(InputStream keysIn, String keyUserId, char[] keyPass) throws IOException, PGPException {
        PGPSecretKey secretKey = readSecretKey(keysIn, keyUserId);
        PGPPrivateKey privateKey = extractPrivateKey(secretKey, keyPass);
        PGPSignatureGenerator sGen = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(secretKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA512).setProvider("BC"));
        sGen.init(PGPSignature.BINARY_DOCUMENT, privateKey);

        // Embed the key's first user ID as the signer user ID
        Iterator<String> it = secretKey.getPublicKey().getUserIDs();
        // Hashed subpackets are covered by the signature itself. When the key lists no user ID,
        // the signature is produced without this subpacket.
        if (it.hasNext()) {
            PGPSignatureSubpacketGenerator spGen = new PGPSignatureSubpacketGenerator();
            spGen.setSignerUserID(false, it.next());
            sGen.setHashedSubpackets(spGen.generate());
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ArmoredOutputStream armoredOutputStream = new ArmoredOutputStream(byteArrayOutputStream);

        // Packets nest as armor, then ZLIB compression, then the packet stream, so the close calls
        // further down must run innermost first.
        PGPCompressedDataGenerator cGen = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZLIB);
        BCPGOutputStream bOut = new BCPGOutputStream(cGen.open(armoredOutputStream));

        // The one-pass header is written before the literal data, so a reader can hash the content
        // while streaming and check the trailing signature without buffering.
        sGen.generateOnePassVersion(false).encode(bOut);

        PGPLiteralDataGenerator lGen = new PGPLiteralDataGenerator();
        // The 1024-byte buffer makes the literal packet use partial-length encoding, so the
        // content length need not be known up front. The current time is recorded as the literal
        // data's modification date.
        OutputStream lOut = lGen.open(bOut, PGPLiteralData.BINARY, "amil27A", new Date(), new byte[1024]);

        InputStream in = new ByteArrayInputStream(getContent().getBytes("utf-8"));

        int ch;
        // Each byte goes both into the literal packet and into the signature hash, so the
        // signature covers exactly the UTF-8 bytes of getContent().
        while ((ch = in.read()) >= 0) {
            lOut.write(ch);
            sGen.update((byte) ch);
        }

        // The literal packet must be closed before the signature packet is encoded, so that the
        // signature follows the data in the stream.
        lGen.close();

        sGen.generate().encode(bOut);
        // Closing the compressor flushes the compressed data, and closing the armor then writes
        // its checksum and footer. Reading the buffer before these closes would give truncated
        // output.
        cGen.close();
        armoredOutputStream.close();
        // Armored output is ASCII, so converting it with the default charset does not alter it.
        return new String(byteArrayOutputStream.toByteArray());
    }

    /**
     * getDecoderStream accepts both armored and binary key rings. The search goes ring, then key,
     * then user ID, and the first match wins. A key whose user-ID iterator is empty is never
     * returned, even when userId is null.
     */
    private PGPSecretKey readSecretKey(InputStream inputStream, String userId) throws IOException, PGPException {
        InputStream decoderInputStream = PGPUtil.getDecoderStream(inputStream);
        JcaPGPSecretKeyRingCollection jcaPGPSecretKeyRingCollection = new JcaPGPSecretKeyRingCollection(decoderInputStream);
        Iterator<PGPSecretKeyRing> keyRings = jcaPGPSecretKeyRingCollection.getKeyRings();
        while (keyRings.hasNext()) {
            PGPSecretKeyRing kRing = keyRings.next();
            Iterator<PGPSecretKey> secretKeys = kRing.getSecretKeys();
            while (secretKeys.hasNext()) {
                PGPSecretKey k = secretKeys.next();
                Iterator<String> userIds = k.getUserIDs();
                while (userIds.hasNext()) {
                    String keyUserId = userIds.next();
                    if (keyIsAppropriate(userId, keyUserId, k)) {
                        return k;
                    }
                }
            }
        }
        throw new IllegalArgumentException("Can't find secret key in key ring.");
    }

    /**
     * Decrypts the secret key with the passphrase through the BC provider; a wrong passphrase
     * surfaces as PGPException.
     */
    private PGPPrivateKey extractPrivateKey(PGPSecretKey secretKey, char[] keyPass) throws PGPException {
        PGPDigestCalculatorProvider calcProvider = new JcaPGPDigestCalculatorProviderBuilder().setProvider("BC").build();
        PBESecretKeyDecryptor decryptor = new JcePBESecretKeyDecryptorBuilder(calcProvider).setProvider("BC").build(keyPass);
        return secretKey.extractPrivateKey(decryptor);
    }

    /**
     * A null userId accepts any signing key; otherwise the user ID must match exactly, case
     * included.
     */
    private boolean keyIsAppropriate(String userId, String keyUserId, PGPSecretKey k) {
        return k.isSigningKey() && (userId == null || userId.equals(keyUserId));
    }
}
