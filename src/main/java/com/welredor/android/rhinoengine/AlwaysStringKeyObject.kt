/*
 * Provides a Rhino script object that sends integer-indexed reads, checks, deletes and writes to
 * the superclass's string-keyed slots. It takes its prototype and parent from the given scope.
 */
package com.welredor.android.rhinoengine

import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.ScriptRuntime
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.TopLevel

/**
 * A NativeObject whose integer keys are always stored and looked up as JS Strings.
 */
internal class AlwaysStringKeyObject(scope: Scriptable) : NativeObject() {
  override val size: Int get() = super.size
  override val keys: MutableSet<Any?> get() = super.keys
  override val entries: MutableSet<MutableMap.MutableEntry<Any?, Any?>> get() = super.entries
  override val values: MutableCollection<Any?> get() = super.values

  /**
   * Links the object to the scope first, then replaces the prototype with that scope's built-in
   * Object prototype.
   */
  init {
    ScriptRuntime.setObjectProtoAndParent(this, scope)
    prototype = TopLevel.getBuiltinPrototype(scope, TopLevel.Builtins.Object)
  }

  /**
   * For example, put(3, ...) stores under "3", so both get(3) and a lookup of "3" find the same
   * value.
   */
  override fun get(index: Int, start: Scriptable?): Any {
    return super.get(index.toString(), start)
  }

  override fun has(index: Int, start: Scriptable?): Boolean {
    return super.has(index.toString(), start)
  }

  override fun delete(index: Int) {
    super.delete(index.toString())
  }

  override fun put(index: Int, start: Scriptable?, value: Any?) {
    super.put(index.toString(), start, value)
  }
}
