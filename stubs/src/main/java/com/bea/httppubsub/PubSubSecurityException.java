// Stand-in for the publish-subscribe server's refusal of a client's request.
package com.bea.httppubsub;

public class PubSubSecurityException extends Exception {

    private static final long serialVersionUID = 1L;
}
