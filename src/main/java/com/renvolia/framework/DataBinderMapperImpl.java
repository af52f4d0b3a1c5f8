/*
 * Wires data binding to two dependency mappers and supplies no bindings of its own.
 * INNER_LAYOUT_IDS and both lookup tables are empty apart from the "_all" entry, so as shown
 * getDataBinder returns null after a tag check that only runs for a registered layout. getLayoutId
 * returns 0 for unknown tags.
 */
package com.renvolia.framework;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Backing implementation of {@link DataBinderMapper}.
*/
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps a layout id to an inner id. SparseIntArray.get returns 0 for an absent key, so with this
   * empty table every lookup yields 0 and the tag check below is skipped.
   */
  public static final SparseIntArray INNER_LAYOUT_IDS = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies(
      ) {
    // The capacity of 2 matches the two dependency mappers added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.google.android.libraries.cast.companionlibrary.DataBinderMapperImpl());
    return result;
  }



  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INNER_LAYOUT_IDS.get(layoutId);
    // Only a registered layout with a nonzero inner id requires a view tag. A missing tag then
    // throws RuntimeException rather than returning null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Returns null for a null or empty array before views[0] is read, which would otherwise throw
    // ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INNER_LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0 explicitly. A tag absent from the map is also turned into 0 below
    // instead of unboxing null.
    if(tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id not in the table. Only id 0 maps, to "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }

}
