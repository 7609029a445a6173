package oracle.wlevs.strex.jmx;

/**
 * Management interface for encrypting strings on the server.
 */
public interface SecurityUtilMBean {
    /**
     * Encrypt given string using OEP encryption service and return to the caller.
     */
    String encryptString(String plainStr);

}
