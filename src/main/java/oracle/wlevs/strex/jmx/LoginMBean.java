/*
 * JMX login operation: client address and password in, boolean out.
 */
package oracle.wlevs.strex.jmx;

public interface LoginMBean {

    boolean login(String clinetIpAddress, String password);

}
