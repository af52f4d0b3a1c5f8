/*
 * Message type holding a name, two booleans and an integer size, with presence bits kept in
 * bitField. The static initializer creates one default instance and registers it with MessageBase.
 * dispatch hands out that instance, fresh instances, editors or schema info, depending on the
 * operation number.
 */
package app.bridge;

import java.util.Objects;

public final class SettingsMessage extends MessageBase<SettingsMessage, SettingsEditor> implements MessageLike {
  private static final SettingsMessage DEFAULT_INSTANCE;
  
  private int bitField;
  
  private boolean enabled;
  
  private boolean active;
  
  private int size;
  
  private String name = "";
  
  // methodToInvoke - 1 selects the operation; unsupported operations yield null.
  @Override
  public final Object dispatch(int methodToInvoke, Object arg0, Object arg1) {
    switch (methodToInvoke - 1) {
      case 0:
        return (byte) 1;
      default:
        return null;
      // Operation 3 returns schema info built on the shared default instance, with empty strings
      // as its entries.
      case 2:
        Object[] arrayOfObject = { "", "", "", "", "" };
        SettingsMessage settingsMessage = DEFAULT_INSTANCE;
        return new SchemaInfo(settingsMessage, "", arrayOfObject);
      case 3:
        return new SettingsMessage();
      case 4:
        return new SettingsEditor(null);
      // Operation 6 breaks out of the switch and returns the default instance.
      case 5:
        break;
    } 
    return DEFAULT_INSTANCE;
  }
  
  static {
    SettingsMessage settingsMessage = new SettingsMessage();
    DEFAULT_INSTANCE = settingsMessage;
    MessageBase.registerDefaultInstance(SettingsMessage.class, settingsMessage);
  }
  
  /**
   * Sets the name and marks bit 0x1 as present. A null name throws NullPointerException before any
   * field changes.
   */
  public static void setName(SettingsMessage message, String name) {
    Objects.requireNonNull(name);
    message.bitField |= 0x1;
    message.name = name;
  }
  
  public static SettingsMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  public final int getSize() {
    return size;
  }
  
  public final String getName() {
    return name;
  }
  
  public final boolean isEnabled() {
    return enabled;
  }
  
  public final boolean isActive() {
    return active;
  }
  
  /**
   * Tests bit 8 of bitField. setName only sets bit 0x1, so calling it never makes this return
   * true.
   */
  public final boolean hasSize() {
    return (bitField & 8) != 0;
  }
}
