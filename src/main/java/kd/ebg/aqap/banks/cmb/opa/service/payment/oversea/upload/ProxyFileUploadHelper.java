/*
 * Pushes attachment files to the front-end machine (PRE mode) and returns the paths they were
 * stored under there, which AttachmentUploadImpl then submits to the bank with FILUPIFS. The files
 * go as one multipart/form-data POST built by DCHelper to exchangeProtocol://ip:exchangePort +
 * /cdcserver/proxy/upload, with the batch id as the field bankBatchSeqId and each file as a
 * multipartFile part. The reply is plain JSON whose filePaths array lists the stored paths.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.oversea.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class ProxyFileUploadHelper {
    private static final String PROXY_UPLOAD_URI = "/cdcserver/proxy/upload";

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ProxyFileUploadHelper.class);

    public static List<String> uploadFiles(String bankBatchSeqId, List<String> filePaths) throws Exception {
        String url = RequestContextUtils.getBankParameterValue("exchangeProtocol").toLowerCase(Locale.ENGLISH) + "://"
                + RequestContextUtils.getBankParameterValue("ip") + ":" + RequestContextUtils.getBankParameterValue("exchangePort")
                + PROXY_UPLOAD_URI;
        logger.info("前置附件上传请求地址：" + url);
        Map<String, Object> paramValues = new HashMap<>(1);
        paramValues.put("bankBatchSeqId", bankBatchSeqId);
        Map<String, String> filePathMap = new HashMap<>(1);
        // 多个文件路径由分号分隔，DCHelper 按分号拆成多个 multipartFile
        filePathMap.put("multipartFile", String.join(";", filePaths));
        String rsp = DCHelper.doPostFileUp(url, paramValues, filePathMap);
        JSONArray paths = JSONObject.parseObject(rsp).getJSONArray("filePaths");
        if (paths == null) {
            throw EBExceiptionUtil.serviceException(rsp);
        }
        return paths.toJavaList(String.class);
    }
}
