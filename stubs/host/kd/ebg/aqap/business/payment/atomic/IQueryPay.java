// Stand-in for the host platform: marks a payment status query class.
package kd.ebg.aqap.business.payment.atomic;

public interface IQueryPay {
}
