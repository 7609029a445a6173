// Stand-in for the event server's HTTP publish-subscribe server: its channels live in memory.
package com.bea.httppubsub;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PubSubServer {

    public interface Context {
        String getServletContextPath();
    }

    public interface ClientManager {
        LocalClient createLocalClient();
    }

    private final String name;
    private final String contextPath;
    /** Each channel is the list of the messages published to it. */
    private final Map<String, List<Object>> channels = new ConcurrentHashMap<>();

    public PubSubServer(String name, String contextPath) {
        this.name = name;
        this.contextPath = contextPath;
    }

    public String getName() {
        return name;
    }

    public Context getContext() {
        return () -> contextPath;
    }

    public ClientManager getClientManager() {
        return LocalClient::new;
    }

    public List<Object> findOrCreateChannel(LocalClient client, String channel) throws PubSubSecurityException {
        return channels.computeIfAbsent(channel, key -> new CopyOnWriteArrayList<>());
    }

    /**
     * Gives null when there is no such channel.
     */
    public List<Object> findChannel(String channel) {
        return channels.get(channel);
    }

    public void deleteChannel(LocalClient client, String channel) throws PubSubSecurityException {
        channels.remove(channel);
    }

    public void publishToChannel(LocalClient client, String channel, Object message) throws PubSubSecurityException {
        findOrCreateChannel(client, channel).add(message);
        System.out.println("pubsub " + channel + ": " + message);
    }
}
