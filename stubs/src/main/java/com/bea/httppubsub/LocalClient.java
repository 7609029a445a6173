// Stand-in for a client of the publish-subscribe server that lives in the server itself.
package com.bea.httppubsub;

public class LocalClient {
}
