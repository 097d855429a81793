/*
 * Returns the trimmed UTF-8 text of the user, platform, symmetric or bank key file. An unset
 * parameter gives null, so callers must check for it. A file that cannot be read raises a service
 * exception naming the path.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

// 读取当前银行登录的银行参数所指定的密钥文件
public class GetStore {
    public static String getRSA() {
        return read("user_key_file");
    }

    public static String getPlatformRSA() {
        return read("platform_key_file");
    }

    public static String getAES() {
        return read("symmetric_key_file");
    }

    public static String getBank() {
        return read("bank_key_file");
    }

    private static String read(String key) {
        String path = RequestContextUtils.getBankParameterValue(key);
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        try {
            // The trim drops surrounding whitespace such as a final newline, so the text can be
            // used directly as key material.
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取密钥文件%1$s失败：%2$s", "GetStore_0", "ebg-aqap-banks-cmb-opa"), path, e.getMessage()), e);
        }
    }
}
