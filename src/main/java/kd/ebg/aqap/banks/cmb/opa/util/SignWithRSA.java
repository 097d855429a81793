/*
 * Provides SHA256withRSA signing with PKCS#8 private keys and verification against the bank's
 * X.509 public key from GetStore. It also provides AES/ECB/PKCS7Padding encryption through the BC
 * provider. All keys are Base64 strings. Cryptographic failures are rethrown as service exceptions
 * that carry a localized message plus the cause's message.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class SignWithRSA {

    /**
     * 解读私钥文件
     *
     * @param crtBase64
     * @return
     */
    public static PrivateKey getPrivateKeyFromBytes(String crtBase64, String type) {
        // "PKCS", in any letter case, selects PKCS8EncodedKeySpec; any other type passes an
        // X509EncodedKeySpec to generatePrivate. A null type throws inside the try block and is
        // wrapped.
        try {
            byte[] baKey = Base64.decode(crtBase64);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(type.equalsIgnoreCase("PKCS") ? new PKCS8EncodedKeySpec(baKey) : new X509EncodedKeySpec(baKey));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取私钥失败%s。", "SignWithRSA_6", "ebg-aqap-banks-cmb-opa"), e.getMessage()), e);
        }
    }

    /**
     * Returns false when the signature does not match. A malformed key or signature throws a
     * wrapped service exception instead.
     */
    public static boolean signRsa2048Verify(byte baSource[],
                                            byte baSignature[]) {
        // The key is fetched outside the try block, so a failure inside GetStore is not wrapped;
        // decoding a bad key is wrapped.
        String pubKeystr = GetStore.getBank();
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pubKeystr));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey key = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(key);
            signature.update(baSource);
            return signature.verify(baSignature);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("验签失败 %s。", "SignWithRSA_7", "ebg-aqap-banks-cmb-opa"), e.getMessage()), e);
        }
    }

    /**
     * Works like signRsa2048Verify, but the source is taken as UTF-8 text and the signature as
     * Base64.
     */
    public static boolean verify(String strToSign, String strSign) {
        String pubKeystr = GetStore.getBank();
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(pubKeystr);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            signature.update(strToSign.getBytes("UTF-8"));
            return signature.verify(Base64.decode(strSign));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("验签失败：%s。", "SignWithRSA_8", "ebg-aqap-banks-cmb-opa"), e.getMessage()), e);
        }
    }

    /**
     * An empty stored key gets a specific "key not found" message before sign is attempted.
     */
    public static String signUser(String content) {
        String privateKeystr = GetStore.getRSA();
        if (StringUtils.isEmpty(privateKeystr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("找不到RSA密钥。", "SignWithRSA_3", "ebg-aqap-banks-cmb-opa"));
        }
        return sign(privateKeystr, content);
    }

    /**
     * The key string is always read as PKCS#8, and the raw signature bytes are returned
     * Base64-encoded.
     */
    public static String sign(String privateKeyStr, String content) {
        try {
            PrivateKey privateKey = getPrivateKeyFromBytes(privateKeyStr, "PKCS");
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encode(signature.sign());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名失败%s", "SignWithRSA_9", "ebg-aqap-banks-cmb-opa"), e.getMessage()), e);
        }
    }

    /**
     * Does the same as signUser, but uses the platform key and reports its own missing-key
     * message.
     */
    public static String signPlatform(String content) {
        String privateKeystr = GetStore.getPlatformRSA();
        if (StringUtils.isEmpty(privateKeystr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("找不到平台RSA密钥。", "SignWithRSA_5", "ebg-aqap-banks-cmb-opa"));
        }
        return sign(privateKeystr, content);
    }

    /**
     * 使用AES/ECB/PKCS7Padding加密，异常时抛出服务异常
     *
     * @param content
     * @param bytePassword
     * @return
     */
    public static byte[] encryptAES256(String content, byte bytePassword[]) {
        // Requires a provider registered as BC, which SMUtil's static block adds. ECB encrypts
        // each 16-byte block on its own, and PKCS7 pads to a whole block: 20 content bytes become
        // 32 bytes of ciphertext, and 16 become 32.
        Cipher cipherInstance = null;
        try {
            //“AES/ECB/PKCS7Padding”，这里采用自动填充模式PKCS7Padding，否则会报javax.crypto.IllegalBlockSizeException: Input length not multiple of 16 bytes异常
            cipherInstance = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            // SecretKeySpec accepts any length, but init rejects keys other than 16, 24 or 32
            // bytes; that error is wrapped like every other failure.
            SecretKeySpec key = new SecretKeySpec(bytePassword, "AES");
            cipherInstance.init(Cipher.ENCRYPT_MODE, key);
            byte[] byteContent = content.getBytes("UTF-8");
            return cipherInstance.doFinal(byteContent);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
