package com.google.android.libraries.cast.companionlibrary;

/**
 * Stand-in for the data binding mapper of the cast companion library, which no registry serves.
 * The app binds none of that library's layouts, so it maps like the adapters library's mapper:
 * no layout id or tag maps to a binding; binding-variable id 0 is "_all".
 */
public class DataBinderMapperImpl extends androidx.databinding.library.baseAdapters.DataBinderMapperImpl {
}
