package id.onyx.license.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.jcajce.JcaPGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;

/**
 * License read from the message that UnsignedLicense.sign writes. Its properties are always
 * loaded; it is valid only when the signature checks against the matching key of the given
 * public key ring.
 */
public class SignedLicense extends AbstractLicense {

    public SignedLicense(InputStream licenseIn, InputStream publicKeyIn) throws IOException, PGPException {
        JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(licenseIn));
        PGPCompressedData compressedData = (PGPCompressedData) factory.nextObject();
        factory = new JcaPGPObjectFactory(compressedData.getDataStream());

        // Same packet order as written: one-pass header, literal data, signature.
        PGPOnePassSignature onePassSignature = ((PGPOnePassSignatureList) factory.nextObject()).get(0);
        byte[] content = IOUtils.toByteArray(((PGPLiteralData) factory.nextObject()).getInputStream());
        PGPSignatureList signatures = (PGPSignatureList) factory.nextObject();

        // A license signed by a key that is not in the ring still loads, but is not valid.
        PGPPublicKey publicKey = new JcaPGPPublicKeyRingCollection(PGPUtil.getDecoderStream(publicKeyIn)).getPublicKey(onePassSignature.getKeyID());
        if (publicKey != null) {
            onePassSignature.init(new JcaPGPContentVerifierBuilderProvider().setProvider("BC"), publicKey);
            onePassSignature.update(content);
            isValid = onePassSignature.verify(signatures.get(0));
        }
        licenseProperties.load(new ByteArrayInputStream(content));
    }
}
