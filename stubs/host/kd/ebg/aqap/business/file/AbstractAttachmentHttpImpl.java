// Stand-in for the host platform: base of the attachment uploads.
package kd.ebg.aqap.business.file;

import java.io.File;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.model.file.PayAttachment;

public abstract class AbstractAttachmentHttpImpl extends AbstractBankXmlImpl {

    public abstract String getUploadUri();

    public abstract Map<String, String> getUploadBody();

    public abstract String getBinaryBodyName();

    public abstract void parseUpload(PayAttachment payAttachment, String response);

    public abstract String pack(PayAttachment payAttachment);

    public abstract void parse(PayAttachment payAttachment, String response);

    /**
     * Uploads the payment's attachments; returns the bank's reference of them.
     */
    public abstract String uploadFile(PaymentInfo paymentInfo);

    /**
     * Makes sure the attachment folder exists; the host puts the files there.
     */
    public void prepareAttachment(List<PayAttachment> payAttachments) {
        new File(getOverseaAttachmentPath(payAttachments.get(0).getBankVersionID())).mkdirs();
    }

    /**
     * The bank parameter "attachment_path", else "attachments" (relative to the working directory).
     */
    public String getOverseaAttachmentPath(String bankVersionID) {
        String path = RequestContextUtils.getBankParameterValue("attachment_path");
        return path == null || path.isEmpty() ? "attachments" : path;
    }
}
