/*
 * Checks PubSub against an in-memory PubSubServer: what firing at a channel that doesn't exist
 * does, and how generateSxId numbers its ids.
 */
package oracle.wlevs.strex.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bea.httppubsub.PubSubServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class PubSubTest
{
  private final PubSubServer pubSubServer = new PubSubServer("pubsub", "/pubsub");

  private final PubSub pubSub = new PubSub();

  PubSubTest()
  {
    pubSub.setPubSubServer(pubSubServer);
    pubSub.init();
  }

  @Test
  void messageToAMissingChannelIsDropped()
  {
    pubSub.fire("/missing", "lost");
    // publishToChannel would have created the channel through findOrCreateChannel, so a null here
    // shows that fire did not publish to /missing.
    assertNull(pubSubServer.findChannel("/missing"));
  }

  @Test
  void sxIdsCountUpFromOne() throws IOException
  {
    // Deleting the sx-cid file in the working directory resets the counter, so the first id is
    // expected to be 1.
    Files.deleteIfExists(Paths.get("sx-cid"));
    assertEquals(1, pubSub.generateSxId());
    assertEquals(2, pubSub.generateSxId());
  }
}
