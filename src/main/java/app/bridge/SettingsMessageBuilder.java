/*
 * Builder for RecordMessage that starts from its default instance. Each setter or list operation
 * delegates to a static RecordMessage helper on the current instance. Before each change, if built
 * is set, the method calls copyOnWrite and then clears the flag, so the copy runs only on the
 * first change after built was set. Every method returns this so calls can be chained.
 */
package app.bridge;

public final class SettingsMessageBuilder extends MessageBuilderBase<RecordMessage, SettingsMessageBuilder> implements MessageLike {
  public SettingsMessageBuilder() {
    super(RecordMessage.getDefaultInstance());
  }
  
  public final SettingsMessageBuilder addAllIds(Iterable<? extends Long> ids) {
    // Clearing built right after copyOnWrite stops the following calls from copying again.
    if (built) {
      copyOnWrite();
      built = false;
    } 
    RecordMessage.addAllIds((RecordMessage)instance, ids);
    return this;
  }
  
  public final SettingsMessageBuilder clearIds() {
    if (built) {
      copyOnWrite();
      built = false;
    } 
    RecordMessage.clearIds((RecordMessage)instance);
    return this;
  }
  
  public final SettingsMessageBuilder addAllValues(Iterable<? extends Long> values) {
    if (built) {
      copyOnWrite();
      built = false;
    } 
    RecordMessage.addAllValues((RecordMessage)instance, values);
    return this;
  }
  
  /**
   * Passes the count straight to RecordMessage.setCount; no range check happens here.
   */
  public final SettingsMessageBuilder setCount(int count) {
    if (built) {
      copyOnWrite();
      built = false;
    } 
    RecordMessage.setCount((RecordMessage)instance, count);
    return this;
  }
  
  public final SettingsMessageBuilder addAllKeys(Iterable<? extends KeyMessage> keys) {
    if (built) {
      copyOnWrite();
      built = false;
    } 
    RecordMessage.addAllKeys((RecordMessage)instance, keys);
    return this;
  }
  
  public final SettingsMessageBuilder addAllEntries(Iterable<? extends EntryMessage> entries) {
    if (built) {
      copyOnWrite();
      built = false;
    } 
    RecordMessage.addAllEntries((RecordMessage)instance, entries);
    return this;
  }
  
  public final SettingsMessageBuilder clearEntries() {
    if (built) {
      copyOnWrite();
      built = false;
    } 
    RecordMessage.clearEntries((RecordMessage)instance);
    return this;
  }
  
  public final SettingsMessageBuilder setLimit(int limit) {
    if (built) {
      copyOnWrite();
      built = false;
    } 
    RecordMessage.setLimit((RecordMessage)instance, limit);
    return this;
  }
  
  /**
   * Ignores its z_2 argument and starts from the same RecordMessage default instance as the
   * no-argument constructor.
   */
  public SettingsMessageBuilder(com.android.billingclient.api.z_2 ignored) {
    super(RecordMessage.getDefaultInstance());
  }
}
