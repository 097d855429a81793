// Stand-in for the host platform: the balance service (only its name is used, by a logger).
package kd.ebg.aqap.business.balance;

public class BalanceMethod {
}
