/*
 * Exposes an HTTP publish-subscribe server over JMX to create, delete and publish to channels, and
 * hands out increasing client ids. init must run after setPubSubServer, because it creates the
 * local client that every channel call passes to the server. deleteChannel and fire look the
 * channel up first, so for a missing channel they do nothing. Security exceptions from the server
 * are rethrown unchecked.
 */
package oracle.wlevs.strex.jmx;

import com.bea.httppubsub.LocalClient;
import com.bea.httppubsub.PubSubSecurityException;
import com.bea.httppubsub.PubSubServer;
import com.bea.wlevs.configuration.SessionManager;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.osgi.framework.BundleContext;
import org.springframework.osgi.context.BundleContextAware;

public class PubSub implements BundleContextAware, PubSubMBean
{

  private SessionManager sessionManager;

  private PubSubServer pubSubServer;

  private LocalClient localClient;
  
  private BundleContext bc;

  public void setBundleContext(BundleContext bc)
  {
    this.bc = bc;
  }
  
  public void init()
  {
    // Created once here and reused by every channel call. Calling a channel method before init
    // passes a null client.
    this.localClient = this.pubSubServer.getClientManager().createLocalClient();
  }

  public void cleanup()
  {
  }

  public PubSubServer getPubSubServer()
  {
    return this.pubSubServer;
  }

  public void setPubSubServer(PubSubServer pubSubServer)
  {
    this.pubSubServer = pubSubServer;
  }

  @Override
  public String getText()
  {
    return "name=" + this.pubSubServer.getName() + 
          ", context-path=" + this.pubSubServer.getContext().getServletContextPath();
  }

  @Override
  public void ensureChannelExists(String channel)
  {
    try
    {
      this.pubSubServer.findOrCreateChannel(this.localClient, channel);
    }
    catch (PubSubSecurityException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public void deleteChannel(String channelName)
  {
    try
    {
      if (pubSubServer.findChannel(channelName) != null)
      {
        pubSubServer.deleteChannel(this.localClient, channelName);
      }
    }
    catch (PubSubSecurityException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void fire(String channel, String message)
  {
    try
    {
      // Publishing to a missing channel is skipped silently instead of failing.
      if (this.pubSubServer.findChannel(channel) != null)
      {
        this.pubSubServer.publishToChannel(this.localClient, channel, message);
      }
    }
    catch (PubSubSecurityException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public synchronized long generateSxId() throws IOException {
      long sxid = 0;
      try (RandomAccessFile raf = new RandomAccessFile("sx-cid", "rws")) {
          if (raf.length() >= Long.BYTES) {
              sxid = raf.readLong();
          } else {
              sxid = 1;
          }
          // readLong moved the position to 8. Without this seek, the new value would be written
          // after the old one.
          raf.seek(0);
          raf.writeLong(sxid + 1);
      }

      return sxid;
  }
}
