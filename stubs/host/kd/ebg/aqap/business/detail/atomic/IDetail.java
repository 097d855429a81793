// Stand-in for the host platform: a today's-details business class.
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;

public interface IDetail {

    EBBankDetailResponse detail(BankDetailRequest request);
}
