/*
 * Uploads the attachment files of an overseas payment batch to the bank and stamps every
 * attachment with the set id the bank returns. uploadFile loads the batch's attachments and hands
 * them to doUpload. On the direct route, doUpload posts all local files in one multipart request
 * through DCHelper. When the pre-cloud setting is on, uploadFileByProxy is used instead: it pushes
 * the files in groups to the proxy, then submits the proxy paths in groups to the bank. Both
 * routes refuse any file name containing Chinese characters and read the set id with
 * parse(String).
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.oversea.upload;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.file.AbstractAttachmentHttpImpl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.framework.service.file.PayAttachmentService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.utils.string.StringUtils;

public class AttachmentUploadImpl extends AbstractAttachmentHttpImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(AttachmentUploadImpl.class);

    // 单次提交银行最多 10 个文件
    private static final int BANK_UPLOAD_MAX = 10;

    @Override
    public String getUploadUri() {
        return "/cdcserver/upload";
    }

    @Override
    public Map<String, String> getUploadBody() {
        return null;
    }

    @Override
    public String getBinaryBodyName() {
        return null;
    }

    @Override
    public void parseUpload(PayAttachment payAttachment, String rsp) {
    }

    @Override
    public String pack(PayAttachment payAttachment) {
        return null;
    }

    @Override
    public void parse(PayAttachment payAttachment, String rsp) {

    }

    /**
     * Returns the set id, or an empty string when nothing was sent or the bank returned none.
     * rootPath comes from the first attachment's bank version, so the list must be non-empty and
     * all attachments are expected to share that directory. Files missing on disk are skipped
     * silently, so the request can carry fewer files than there are attachments.
     */
    private String doUpload(List<PayAttachment> payAttachments) {
		String setId = "";
				// The proxy route calls prepareAttachment and resolves the path itself, so
				// returning here keeps that work from running twice.
				if(BankBusinessConfig.isPreCloud()) {
					return uploadFileByProxy(payAttachments);
				}
				super.prepareAttachment(payAttachments);
		String rootPath = super.getOverseaAttachmentPath(payAttachments.get(0).getBankVersionID()); // 获取路径
		List<String> filePathList = new ArrayList<>(1);
        boolean isContainsChinese = false;
        // A single Chinese file name stops the loop and blocks the whole upload; no partial
        // request is sent.
        for (PayAttachment payAttachment : payAttachments) {
            if (StringUtils.containsChinese(payAttachment.getFileName())) {
                isContainsChinese = true;
				break;
            }
            File file = new File(rootPath, payAttachment.getFileName());
            if (file.exists()) {
                filePathList.add(file.getPath());
            }
        }
        if (!isContainsChinese && !filePathList.isEmpty()) {
            // The JSON body stays empty because the file bytes travel as multipart parts next to
            // the encrypted DATA field.
            JSONObject head = JsonUtil.getHead(getBizCode(), Sequence.genSequence());
            JSONObject body = new JSONObject();
            JSONObject request = JsonUtil.getrequest(head, body);
            String encryptData = MsgPacker.getEncryptData(request, logger, getBizCode());
            String rsp = DCHelper.sendFileMsg(encryptData, filePathList, getBizCode());
            setId = parse(MsgParser.getReceMsg(rsp, logger));
            // Every attachment receives the same set id, including an empty one when parse found
            // none.
            for (PayAttachment payAttachment : payAttachments) {
                payAttachment.setBankRefID(setId);
			}
        } else if (isContainsChinese) {
            logger.warn(ResManager.loadKDString("附件名称包含中文字符，不符合接口规范，附件上传服务终止。", "AttachmentUploadImpl_1",
                "ebg-aqap-banks-cmb-opa"));
        }
        return setId;
    }
	
	
	/**
	
	* 经前置代理上传附件
	
	*
	
	* @param payAttachments
	
	* @return setId(用于判断是否上传成功，setId没有值说明上传失败或没传)
	
	*/
	
	private String uploadFileByProxy(List<PayAttachment> payAttachments) {
		// Expects a non-empty list, because get(0) supplies both the directory and the batch
		// sequence id used for the proxy upload.
		super.prepareAttachment(payAttachments);
		String rootPath = super.getOverseaAttachmentPath(payAttachments.get(0).getBankVersionID());
		String bankBatchSeqId = payAttachments.get(0).getBankBatchSeqID();
		
		// 校验文件名中文
		for (PayAttachment payAttachment : payAttachments) {
			if (StringUtils.containsChinese(payAttachment.getFileName())) {
				logger.warn(ResManager.loadKDString("附件名称包含中文字符，不符合接口规范，附件上传服务终止。",
						"AttachmentUploadImpl_1", "ebg-aqap-banks-cmb-opa"));
				return "";
			}
		}
		List<String> existFilePaths = new ArrayList<>(1);
		for (PayAttachment payAttachment: payAttachments){
			File file = new File(rootPath, payAttachment.getFileName());
			if (!file.exists()) {
				logger.warn("附件文件不存在，跳过: " + file.getPath());
				continue;
			}
			existFilePaths.add(file.getPath());
		}
		if (existFilePaths.isEmpty()) {
			return "";
		}
		
		// 分批上传文件到前置，获取前置文件路径
		
		List<String> proxyPaths = new ArrayList<>();
		int batchSize = 5; //单次最多5个文件
		// Example: 12 existing files give slices [0,5), [5,10) and [10,12), which makes three
		// proxy calls logged as batches 1 to 3.
		for (int i = 0; i < existFilePaths.size(); i += batchSize) {
			List<String> batch = existFilePaths.subList(i, Math.min(i + batchSize, existFilePaths.size()));
			try {
				List<String> batchResult = ProxyFileUploadHelper.uploadFiles(bankBatchSeqId, batch);
				logger.info("upload batch [" + (i / batchSize + 1) + "]success,count:" + batch.size()
						+ ",path: " + batchResult.size());
				proxyPaths.addAll(batchResult);
			} catch (Exception e) {
				logger.error("upload batch[" + (i / batchSize + 1) + "]fail，file: " + batch, e);
				return ""; // 任一批次失败即终止
			}
		}
		if (proxyPaths.isEmpty()) {
			return "";
		}
		
		// 每次最多提交 10 个前置路径到银行文件上传接口，取最后一批的 setId
		String setId = "";
		
		for (int i = 0; i < proxyPaths.size(); i += BANK_UPLOAD_MAX) {
			List<String> batchPaths = proxyPaths.subList(i, Math.min(i + BANK_UPLOAD_MAX, proxyPaths.size()));
			String batchSetId = sendToBankByProxy(batchPaths, payAttachments);
			
			// An empty set id from any submission aborts the loop, and no attachment gets a bank
			// reference.
			if(StringUtils.isEmpty(batchSetId)){
				logger.error("upload batch[" + (i / BANK_UPLOAD_MAX + 1) + "]fail，path: " + batchPaths);
				return "";
			}
			setId = batchSetId;
			logger.info("upload batch[" + (i / BANK_UPLOAD_MAX + 1) + "]success,setId: " + setId);
		}
		
		for (PayAttachment payAttachment : payAttachments) {
			payAttachment.setBankRefID(setId);
		}
		return setId;
	}
	
	
	/**
	
	* 通过前置调用银行文件上传接口，返回 setId，异常时返回空串
	
	*/
	
	private String sendToBankByProxy(List<String> proxyFilePaths, List<PayAttachment> payAttachments){
		// Unlike the direct route, the proxy paths go inside the JSON body as filearray, with
		// reqtyp "file" in the head. The message is sent through PostUtil rather than as
		// multipart. Any exception, including one from parsing, becomes an empty string.
		try {
			JSONArray filearray = new JSONArray();
			for(String path : proxyFilePaths){
				filearray.add(path);}
			JSONObject body = new JSONObject();
			body.put("filearray", filearray); //前置文件路径列表
			JSONObject head = JsonUtil.getHead(getBizCode(), Sequence.genSequence());
			head.put("reqtyp", "file");
			JSONObject request = JsonUtil.getrequest(head, body);
			String sendMsg = MsgPacker.getSendMsg(request, logger, getBizCode());
			String rsp = PostUtil.sendMsg(sendMsg);
			return parse(MsgParser.getReceMsg(rsp, logger));
		}catch(Exception e) {
			logger.error("调用银行有前置上传接口异常", e);
			return "";
		}
	}
	
	
    /**
     * The response code is checked through MsgParser first; any code other than "SUC0000" yields
     * an empty string. The raw text is then read again as JSON, walking response.body.fileList and
     * taking the first non-empty setId. Example: [{setId:""},{setId:"S1"}] gives "S1". If no item
     * has a non-empty value, the last item's value is returned, which is null when that key is
     * absent.
     */
    public String parse(String rspStr) {
        String setId = "";
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            return setId;
        }
        JSONObject rspJson = JSONObject.parseObject(rspStr);
        JSONObject resp = rspJson.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        if (body == null) {
            return setId;
        }
        JSONArray fileList = body.getJSONArray("fileList");
        if (fileList == null) {
            return setId;
        }
        for (int i = 0; i < fileList.size(); i++) {
            JSONObject item = fileList.getJSONObject(i);
            setId = item.getString("setId");
			if (StringUtils.isNotEmpty(setId)) {
				break; // 找到有效 setId 就跳出
			}
        }
        return setId;
    }

    @Override
    public String uploadFile(PaymentInfo paymentInfo) {
        // An empty file list on the payment means no attachment lookup and no upload.
        if (StringUtils.isNotEmpty(paymentInfo.getFileList())) {
            String bankBatchSeqID = paymentInfo.getBankBatchSeqID();
            List<PayAttachment> payAttachments =
                PayAttachmentService.getInstance().findByBankBatchSeqId(bankBatchSeqID); // 获取多个附件的信息
            if (payAttachments.size() == 0) {
                return "";
            }
            return doUpload(payAttachments);
        }
        return "";
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "FILUPIFS";
    }

    @Override
    public String getBizDesc() {
        return "To upload the attachment files of oversea pay.";
    }
}
