package oracle.wlevs.strex.jmx;

import java.io.IOException;

/**
 * Management interface for pub-sub channels and SX client ids.
 */
public interface PubSubMBean
{
  public String getText();

  /**
   * Generates next client ID to be used by SX components.
   * 
   * @return next SXClient Id.
   */
  public long generateSxId() throws IOException;

  /**
   * Ensure that specified channel exists in the Pubsub server.
   * 
   * @param channelId
   */
  public void ensureChannelExists(String channelId);
  
  /**
   * Deletes specified channel.
   * 
   * @param channelId
   */
  public void deleteChannel(String channelId);

  /**
   * Fires message to specified channel.
   * Note that specified channel must exist.
   * 
   * @param channelId
   */
  public void fire(String channelId, String message);
}
