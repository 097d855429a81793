// Stand-in for the host platform: root of the bank business classes (connection settings, call throttling).
package kd.ebg.egf.common.framework.bank.impl;

import java.util.function.Supplier;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractBankXmlImpl {

    private long lastCallTime;

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return "";
    }

    /**
     * Default settings: a form-urlencoded Content-Type with the bank charset.
     */
    public void configFactory(ConnectionFactory factory) {
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + RequestContextUtils.getCharset());
    }

    /**
     * Minimum time between two calls, in milliseconds.
     */
    public long getBankInterval() {
        return 0;
    }

    public long getInterval() {
        return getBankInterval();
    }

    /**
     * True (and the call is counted) when getInterval() milliseconds have passed since the last counted call.
     */
    public synchronized boolean canDoIt() {
        long now = System.currentTimeMillis();
        if (now - lastCallTime < getInterval()) {
            return false;
        }
        lastCallTime = now;
        return true;
    }

    /**
     * Runs job with a new ConnectionFactory, set up by configFactory, as the current one.
     */
    protected <T> T runWithFactory(Supplier<T> job) {
        EBContext context = EBContext.getContext();
        ConnectionFactory previous = context.getConnectionFactory();
        ConnectionFactory factory = new ConnectionFactory();
        configFactory(factory);
        context.setConnectionFactory(factory);
        try {
            return job.get();
        } finally {
            context.setConnectionFactory(previous);
        }
    }
}
