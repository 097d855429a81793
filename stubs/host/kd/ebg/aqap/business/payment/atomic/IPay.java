// Stand-in for the host platform: marks a payment business class.
package kd.ebg.aqap.business.payment.atomic;

public interface IPay {
}
