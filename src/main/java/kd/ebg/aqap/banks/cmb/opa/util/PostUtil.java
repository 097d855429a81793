/*
 * Sends an already packed message through the shared SendAndReceiveImpl. sendMsg treats any reply
 * containing "CDCServer" or "ErrMsg" as a failure, clears the context type and throws with the
 * reply text. sendMsgForPay returns the raw reply unchecked and passes true as the second process
 * argument.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.SendAndReceiveImpl;

public class PostUtil {
    public static String sendMsg(String content) throws EBServiceException {
        String response = SendAndReceiveImpl.getInstance().process(content, false);
        //如果返回值中存在CDCServer，那么就是连接失败。
        if (response.contains("CDCServer") || response.contains("ErrMsg")) {
            // Resets the context type that MsgPacker set to "request" before the reply is raised
            // as a service exception.
            EBContext.getContext().setType(null);
            throw EBExceiptionUtil.serviceException(response);
        }
        return response;
    }


    public static String sendMsgForPay(String content) throws EBServiceException {
        return SendAndReceiveImpl.getInstance().process(content, true);
    }
}
