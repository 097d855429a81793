// Stand-in for the host platform: marks a business class that queries financing purchases.
package kd.ebg.aqap.business.financing.atomic;

public interface IQueryBuyFinancing {
}
