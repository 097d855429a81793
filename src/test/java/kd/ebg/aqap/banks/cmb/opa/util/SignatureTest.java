/*
 * Checks that the two user signers, SMUtil.signUser and SignWithRSA.signUser, give Base64
 * signatures that verify with separate BouncyCastle and JCA code. makeKeys runs once and generates
 * the key files into a temporary directory kept in the static field keys. Each test points the
 * bank parameter user_key_file at a private key from that directory and signs CONTENT. It then
 * verifies the result with the matching public key and also checks that a changed body fails.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import bankstub.KeyGen;
import kd.ebg.egf.common.context.RequestContextUtils;

class SignatureTest {
    /**
     * The account number holds "0101" exactly once, so replace("0101", "0202") in the negative
     * checks turns it into 755915720110202 and changes only the signed body.
     */
    private static final String CONTENT = "{\"request\":{\"body\":{\"accnbr\":\"755915720110101\"},\"head\":{\"funcode\":\"NTQACINF\"}}}";
    private static Path keys;

    @BeforeAll
    static void makeKeys() throws Exception {
        keys = Files.createTempDirectory("signkeys");
        KeyGen.write(keys);
    }

    private static byte[] read(String name) throws Exception {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped or newline-terminated key files still decode.
        return java.util.Base64.getMimeDecoder().decode(Files.readAllBytes(keys.resolve(name)));
    }

    private static boolean verifySm2(byte[] id, String content, String sigdat) throws Exception {
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
        // The .pub file holds a raw encoded curve point, not an X.509 structure, so it is decoded
        // straight onto the sm2p256v1 curve.
        ECPublicKeyParameters pub = new ECPublicKeyParameters(curve.getCurve().decodePoint(read("user_sm2.pub")), domain);
        SM2Signer signer = new SM2Signer();
        // A null id leaves out ParametersWithID, so SM2Signer falls back to its own default user
        // id.
        signer.init(false, id == null ? pub : new ParametersWithID(pub, id));
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        signer.update(data, 0, data.length);
        return signer.verifySignature(java.util.Base64.getDecoder().decode(sigdat));
    }

    @Test
    void sm2Sm3SignatureVerifiesWithUserIdFromLoginName() throws Exception {
        RequestContextUtils.setBankParameter("lgnnam", "OPATEST01");
        RequestContextUtils.setBankParameter("user_key_file", keys.resolve("user_sm2.pri").toString());
        String sigdat = SMUtil.signUser(CONTENT);
        // The expected id is the login name right-padded with '0' to 16 bytes: "OPATEST01" is 9
        // characters, plus 7 zeros.
        byte[] id = "OPATEST010000000".getBytes(StandardCharsets.UTF_8);
        assertTrue(verifySm2(id, CONTENT, sigdat));
        assertFalse(verifySm2(id, CONTENT.replace("0101", "0202"), sigdat));
        // the id is part of the signed digest: the default SM2 id does not verify
        assertFalse(verifySm2(null, CONTENT, sigdat));
    }

    @Test
    void rsaSignatureIsSha256WithRsaOfTheUserKey() throws Exception {
        RequestContextUtils.setBankParameter("user_key_file", keys.resolve("user_rsa.pri").toString());
        String sigdat = SignWithRSA.signUser(CONTENT);
        // The RSA public key file is Base64 of an X.509 SubjectPublicKeyInfo, hence
        // X509EncodedKeySpec.
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(read("user_rsa.pub")));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pub);
        verifier.update(CONTENT.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(java.util.Base64.getDecoder().decode(sigdat)));
        // The verifier is re-initialised so that the tampered-content check starts from a fresh
        // state.
        verifier.initVerify(pub);
        verifier.update(CONTENT.replace("0101", "0202").getBytes(StandardCharsets.UTF_8));
        assertFalse(verifier.verify(java.util.Base64.getDecoder().decode(sigdat)));
    }
}
