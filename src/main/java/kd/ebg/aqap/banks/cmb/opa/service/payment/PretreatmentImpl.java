/*
 * Routes each payment to the implementation class that will send it to the bank, based on its
 * business type and two business settings. appendData records the chosen route as a trace through
 * getBusiImplInfo, which stores the implementation class name on the payment and returns a package
 * key. The type checks run in a fixed order, so the first matching type wins. A type that matches
 * none of them raises a service exception.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherSinglePaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {
    public void appendData(PaymentInfo paymentInfo) {
        setPayRouteTrace(paymentInfo,getBusiImplInfo(paymentInfo));
    }

    public String getDeveloper() {
        return ResManager.loadKDString("张三", "PretreatmentImpl_1", "ebg-aqap-banks-cmb-opa");
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("支付分类 招商银行付款路由。", "PretreatmentImpl_2", "ebg-aqap-banks-cmb-opa");
    }

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // The key groups payments by paying account; for example, account 6225 gives accNo=6225;.
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(";");
        if (isPay_for_salary(paymentInfo)) {                    //工资类
            // Salary payments for which isReimUseCN holds go through OtherPaymentImpl instead of
            // the salary implementation.
            if(isReimUseCN(paymentInfo)){
                setImplClassName(paymentInfo, OtherPaymentImpl.class.getName());
            }else{
                setImplClassName(paymentInfo, SalaryPaymentImpl.class.getName());
            }

        } else if (isPay_for_capital_allocation(paymentInfo)) {//资金调拨
            // Capital allocations are sent as company payments only when cmb_opa_allocation_choose
            // is BB1PAYOP; any other setting keeps the dedicated allocation implementation.
            if (isOpenAllocationToCompany()) {  //拆分调拨--与是否开放单位付款参数相关
                setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
            }else {
                setImplClassName(paymentInfo, AllocationPaymentImpl.class.getName());
            }
        } else if (isPay(paymentInfo)) {           //薪资与资金调拨之外的
            // Individual payees use the company implementation only when individual_to_company is
            // on; otherwise they go through OtherSinglePaymentImpl, while non-individual general
            // payments always use the company implementation.
            if (isIndividual(paymentInfo)) {        //个人
                if (isOpenIndividualToCompany()) {     //个人通道，是否转对公
                    setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
                } else {
                    //禁止个人转对公
                    assertBusinessConfig("individual_to_company", "off");
                    setImplClassName(paymentInfo, OtherSinglePaymentImpl.class.getName());
                }
            } else {
                setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
            }
        } else if (isPay_for_linkPay(paymentInfo)) {    //招行专有联动支付
            setImplClassName(paymentInfo, PaymentImpl.class.getName());
        } else if(isPay_for_overseaPay(paymentInfo)) {  //境外汇款
            setImplClassName(paymentInfo, OverseaPayImpl.class.getName());
        }else {
            // Reached for any payment that is not salary, allocation, general, link or overseas;
            // the message includes the sub business type.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s， 请检查该业务类型是否正确。", "PretreatmentImpl_5", "ebg-aqap-banks-cmb-opa"),paymentInfo.getSubBizType()));
        }
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }


    /**
     * 个人通道，是否转对公
     */
    public boolean isOpenIndividualToCompany() {
        // Compares individual_to_company with on; getBusiImplInfo uses the result to decide
        // whether individual payees take the company implementation.
        return assertBusinessConfig("individual_to_company", "on");
    }

    /**
     * 资金调拨是否以单位付款发送
     */
    public boolean isOpenAllocationToCompany() {
        return assertBusinessConfig("cmb_opa_allocation_choose", "BB1PAYOP");
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
