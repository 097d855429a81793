/*
 * Provides SM2 signing and SM4-CBC encryption and decryption on BouncyCastle, registering the BC
 * provider when the class loads. Every failure is rethrown as a service exception.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import java.math.BigInteger;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DCCryptor {

    static {
        // Registers BC only when no provider of that name is present; SignWithAES runs the same
        // check, and either class may load first.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    // SM2签名（SM3摘要），私钥为32字节的d值，输出DER编码
    public static byte[] CMBSM2SignWithSM3(byte[] userId, byte[] privateKey, byte[] data) {
        try {
            X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
            // The signum 1 reads the key bytes as an unsigned number, so a first byte of 0x80 or
            // above still gives a positive d.
            ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, privateKey), domain);
            SM2Signer signer = new SM2Signer();
            // The flag true selects signing, and ParametersWithID makes the signer hash the user
            // id into the SM2 Z value ahead of the data, so a verifier must use the same id.
            signer.init(true, new ParametersWithID(key, userId));
            signer.update(data, 0, data.length);
            return signer.generateSignature();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static byte[] CMBSM4EncryptWithCBC(byte[] key, byte[] iv, byte[] data) {
        return sm4(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] CMBSM4DecryptWithCBC(byte[] key, byte[] iv, byte[] data) {
        return sm4(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] sm4(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            // SM4 comes from the BC provider. PKCS5 padding rounds the output up to a multiple of
            // 16 bytes, so 20 bytes of data encrypt to 32.
            Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "BC");
            cipher.init(mode, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
