package com.taltavik.platform.inputmapping;

/**
 * Listener a keyboard or gamepad mapping (InputDeviceMappingAbstract) is given through
 * setListener.
 */
public interface MappingListener {
}
