// Stand-in for the event server's session manager: PubSub only holds a field of this type.
package com.bea.wlevs.configuration;

public interface SessionManager {
}
