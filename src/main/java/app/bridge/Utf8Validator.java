/*
 * Combines three roles. It checks whether a byte range is well-formed UTF-8, acts as a
 * ResultConverter that pulls the data item out of an API result, and acts as a factory whose
 * construct returns a new empty TreeSet. A shared INSTANCE is exposed as a factory.
 */
package app.bridge;

import java.util.TreeSet;

import app.api.ApiResult;
import app.factory.InstanceFactories;
import app.results.ConverterContext;
import app.results.ResultConverter;

public class Utf8Validator implements InstanceFactories.Factory, ResultConverter {
  public static final InstanceFactories.Factory INSTANCE = new Utf8Validator();
  
  public Utf8Validator() {}
  
  // Checks that bytes[i, len) is well-formed UTF-8.
  public boolean isValidUtf8(byte[] bytes, int i, int len) {
    // Skips the leading run of ASCII (non-negative) bytes. If that run reaches len, the range is
    // valid.
    while (i < len && bytes[i] >= 0)
      i++; 
    if (i >= len)
      return true; 
    for (; i < len; i++) {
      byte a1 = bytes[i];
      if (a1 < 0)
        if (a1 < -32) {
          if (i >= len - 1)
            return false; 
          i++;
          if (a1 < -62 || bytes[i] > -65)
            return false; 
        } else if (a1 < -16) {
          if (i >= len - 2)
            return (com.google.android.gms.internal.measurement.f_2.a(bytes, i + 1, len) == 0); 
          byte a2 = bytes[++i];
          if (a2 > -65 || (a1 == -32 && a2 < -96) || (a1 == -19 && a2 >= -96) || bytes[i + 1] > -65)
            return false; 
          i++;
        } else {
          if (i >= len - 3)
            return (com.google.android.gms.internal.measurement.f_2.a(bytes, i + 1, len) == 0); 
          int a2 = bytes[i + 1];
          // The shift test folds lead and second byte together. For example, lead -16 with second
          // -112 gives 0 >> 30 = 0 and passes, while second -128 gives -16 >> 30 = -1 and fails.
          if (a2 > -65 || ((a1 << 28) + a2 + 112 >> 30) != 0 || bytes[i + 2] > -65 || bytes[i + 3] > -65)
            return false; 
          i += 3;
        }  
    } 
    return true;
  }
  
  public Utf8Validator(ConverterContext context) {}
  
  @Override
  public Object convert(ApiResult input) {
    return ((com.google.android.gms.wearable.d_2.a_2)input).getDataItem();
  }
  
  @Override
  public Object construct() {
    return new TreeSet();
  }
}
