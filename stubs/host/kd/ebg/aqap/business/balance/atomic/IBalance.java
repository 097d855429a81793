// Stand-in for the host platform: marks a today's-balance business class.
package kd.ebg.aqap.business.balance.atomic;

public interface IBalance {
}
