// Stand-in for the host platform: context of the running job (message type, current connection settings).
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class EBContext {

    private static final EBContext CONTEXT = new EBContext();

    private String type;

    private ConnectionFactory connectionFactory;

    public static EBContext getContext() {
        return CONTEXT;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The connection settings of the running business class; null outside a job.
     */
    public ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }
}
