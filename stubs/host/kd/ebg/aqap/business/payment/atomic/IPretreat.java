// Stand-in for the host platform: payment routing (chooses the business class of each payment).
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;

public interface IPretreat {

    void appendData(PaymentInfo paymentInfo);
}
