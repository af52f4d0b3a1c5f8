package components;

import com.google.firebase.components.ComponentContainer;

/**
 * Stand-in for an obfuscated Firebase components build's component factory as
 * firebase.registrar.ComponentFactory implements it: makes a component from the container.
 */
public interface Creator {
    Object create(ComponentContainer container);
}
