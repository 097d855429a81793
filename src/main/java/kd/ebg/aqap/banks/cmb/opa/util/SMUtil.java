/*
 * Provides SM2-with-SM3 signing and SM4-CBC encryption for the SM signing mode. Keys come from
 * GetStore: the user private key, the platform private key and the symmetric key. Sixteen bytes
 * derived from the login name serve as both the SM2 user ID and the SM4 IV. Inputs and outputs are
 * UTF-8 text carried as Base64. Failures during signing or encryption are wrapped as service
 * exceptions.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import java.security.Security;
import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SMUtil {

    static {
        // Registers BouncyCastle only when no provider named BC exists, so loading the class never
        // adds a duplicate.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static String getAES_KEY_NULL_MSG() {
        return ResManager.loadKDString("对称密钥文件内容为空。", "SMUtil_0", "ebg-aqap-banks-cmb-opa");
    }

    private static String getPLAT_KEY_NULL_MSG() {
        return ResManager.loadKDString("平台密钥文件内容为空。", "SMUtil_1", "ebg-aqap-banks-cmb-opa");
    }

    private static String getUSER_KEY_NULL_MSG() {
        return ResManager.loadKDString("用户私钥文件内容为空。", "SMUtil_2", "ebg-aqap-banks-cmb-opa");
    }

    public static String signUser(String content) {
        try {
            String privkey = GetStore.getRSA();
            if (StringUtils.isEmpty(privkey)) {
                throw EBExceiptionUtil.serviceException(getUSER_KEY_NULL_MSG());
            }
            // The stored private key is Base64 text and is decoded before use; the content is
            // signed as its UTF-8 bytes.
            byte[] signature = DCCryptor.CMBSM2SignWithSM3(getID_IV(), Base64.decode(privkey), content.getBytes("UTF-8"));
            return Base64.encode(signature);
        } catch (Exception e) {
            e.printStackTrace();
            // This also catches the empty-key exception thrown inside the try block and wraps it
            // again.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static String signKingdee(String content) {
        try {
            String privkey = GetStore.getPlatformRSA();
            if (StringUtils.isEmpty(privkey)) {
                throw EBExceiptionUtil.serviceException(getPLAT_KEY_NULL_MSG());
            }
            // MsgPacker passes the user signature string here, so the platform key signs the
            // signature rather than the body.
            byte[] signature = DCCryptor.CMBSM2SignWithSM3(getID_IV(), Base64.decode(privkey), content.getBytes("UTF-8"));
            return Base64.encode(signature);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static String encrypt(String content) {
        try {
            String key = GetStore.getAES();
            if (StringUtils.isEmpty(key)) {
                throw EBExceiptionUtil.serviceException(getAES_KEY_NULL_MSG());
            }
            // Unlike the signing keys, the symmetric key string is not Base64-decoded; its
            // characters, in the platform default charset, are the key bytes.
            byte[] encrypted = DCCryptor.CMBSM4EncryptWithCBC(key.getBytes(), getID_IV(), content.getBytes("UTF-8"));
            return Base64.encode(encrypted);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * There is no try block here, so decryption errors propagate unwrapped. The decrypted bytes
     * are read as UTF-8.
     */
    public static String deCipher(String content) {
        String key = GetStore.getAES();
        if (StringUtils.isEmpty(key)) {
            throw EBExceiptionUtil.serviceException(getAES_KEY_NULL_MSG());
        }
        return StringUtils.byteToString(DCCryptor.CMBSM4DecryptWithCBC(key.getBytes(), getID_IV(), Base64.decode(content)), "UTF-8");
    }

    // 登录名右补0后取前16字节，作为SM2的用户ID和SM4的IV
    private static byte[] getID_IV() throws EBServiceException {
        // For example, lgnnam "U123" becomes "U1230000000000000000" and is cut to
        // "U123000000000000". Names longer than 16 bytes are truncated, and a null name becomes
        // the text "null" followed by zeros.
        String uid = RequestContextUtils.getBankParameterValue("lgnnam");
        String userid = uid + "0000000000000000";
        return Arrays.copyOf(userid.getBytes(), 16);
    }
}
