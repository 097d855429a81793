// Stand-in for the host platform: the financing orders a status request updated.
package kd.ebg.aqap.business.financing.bank;

import java.util.List;

import kd.ebg.aqap.common.model.financing.FinancingInfo;

public class EBBankFinancingResponse {

    private List<FinancingInfo> infos;

    public List<FinancingInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<FinancingInfo> infos) {
        this.infos = infos;
    }
}
