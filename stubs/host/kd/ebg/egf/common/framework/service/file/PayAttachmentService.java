// Stand-in for the host platform: the attachments the host holds for payments.
package kd.ebg.egf.common.framework.service.file;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.model.file.PayAttachment;

public class PayAttachmentService {

    private static final PayAttachmentService INSTANCE = new PayAttachmentService();

    private final List<PayAttachment> attachments = new ArrayList<>();

    public static PayAttachmentService getInstance() {
        return INSTANCE;
    }

    /**
     * Registers an attachment; its file is looked for in AbstractAttachmentHttpImpl.getOverseaAttachmentPath.
     */
    public void add(PayAttachment attachment) {
        attachments.add(attachment);
    }

    public List<PayAttachment> findByBankBatchSeqId(String bankBatchSeqId) {
        List<PayAttachment> result = new ArrayList<>();
        for (PayAttachment attachment : attachments) {
            if (bankBatchSeqId != null && bankBatchSeqId.equals(attachment.getBankBatchSeqID())) {
                result.add(attachment);
            }
        }
        return result;
    }
}
