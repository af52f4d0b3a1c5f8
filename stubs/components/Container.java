package components;

import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for an obfuscated Firebase components build's container as firebase.registrar.ComponentFactory
 * names it: the served ComponentContainer (get, setOf).
 */
public interface Container extends ComponentContainer {
}
