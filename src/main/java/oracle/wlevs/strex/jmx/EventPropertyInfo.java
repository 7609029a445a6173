package oracle.wlevs.strex.jmx;

import java.io.Serializable;

/**
 * Name, type and length of an event type property, as EventTypesMBean gives it to JMX clients.
 */
public class EventPropertyInfo implements Serializable
{
  /**
   * Instances reach remote JMX clients by serialization, so client and server need this class with
   * the same id and fields.
   */
  private static final long serialVersionUID = 1L;

  private final String name;

  private final String type;

  private final int length;

  public EventPropertyInfo(String name, String type, int length)
  {
    this.name = name;
    this.type = type;
    this.length = length;
  }

  public String getName()
  {
    return name;
  }

  public String getType()
  {
    return type;
  }

  public int getLength()
  {
    return length;
  }
}
