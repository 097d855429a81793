// Stand-in for the host platform: marks a history-balance business class.
package kd.ebg.aqap.business.balance.atomic;

public interface IHisBalance {
}
