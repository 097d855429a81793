/*
 * Encrypts and decrypts text with the key from the symmetric key file, passing ciphertext as
 * Base64. Encryption goes through SignWithRSA.encryptAES256. Decryption runs AES in ECB mode with
 * PKCS7 padding on the BC provider and decodes the result as UTF-8.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SignWithAES {

    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static String encryptAES256Str(String content) {
        return Base64.encode(SignWithRSA.encryptAES256(content, getKey()));
    }

    public static String decryptAES256(String text) {
        try {
            Cipher cipherInstance = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
            cipherInstance.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(), "AES"));
            return new String(cipherInstance.doFinal(Base64.decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The key is the file's text as bytes, so its byte length picks the AES size: 32 ASCII
     * characters give AES-256, while any length other than 16, 24 or 32 makes cipher
     * initialisation in decryptAES256 fail.
     */
    private static byte[] getKey() {
        String key = GetStore.getAES();
        // Both an unset key-file parameter (GetStore returns null) and a file holding only
        // whitespace end here.
        if (StringUtils.isEmpty(key)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("对称密钥文件内容为空。", "SignWithAES_0", "ebg-aqap-banks-cmb-opa"));
        }
        return key.getBytes();
    }
}
