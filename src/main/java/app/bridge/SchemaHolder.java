/*
 * Loads the full schema class reflectively. If loading or construction fails for any reason,
 * FULL_SCHEMA is left null. LITE_SCHEMA is always a plain SchemaBase.
 */
package app.bridge;

public final class SchemaHolder {
  public static final SchemaBase FULL_SCHEMA;
  
  public static final SchemaBase LITE_SCHEMA;
  
  static {
    SchemaBase schemaBase;
    try {
      schemaBase = (SchemaBase)Class.forName("com.google.protobuf.NewInstanceSchemaFull").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
    } catch (Exception exception) {
      schemaBase = null;
    } 
    FULL_SCHEMA = schemaBase;
    LITE_SCHEMA = new SchemaBase();
  }
}
