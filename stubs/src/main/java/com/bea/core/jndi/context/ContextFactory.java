// Stand-in for the event server's JNDI client: the JDK's own initial context looks up the rmi: URL.
package com.bea.core.jndi.context;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class ContextFactory implements InitialContextFactory {

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        return new InitialContext();
    }
}
