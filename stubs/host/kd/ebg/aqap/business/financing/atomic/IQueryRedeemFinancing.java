// Stand-in for the host platform: marks a business class that queries financing redemptions.
package kd.ebg.aqap.business.financing.atomic;

public interface IQueryRedeemFinancing {
}
