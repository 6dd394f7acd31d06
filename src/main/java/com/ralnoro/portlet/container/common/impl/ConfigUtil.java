package com.ralnoro.portlet.container.common.impl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A utility class to locate and validate the render state machine sections of
 * a configuration document.
 */
class ConfigUtil {

    /**
     * Sections tags in xml file.
     */
    private final static String RENDER_STATE_MACHINE = "render-state-machine";

    private final static String WINDOW_STATES = "supported-window-states";

    private final static String PORTLET_MODES = "supported-portlet-modes";

    private final static String MODE_STATE_COMBOS = "valid-mode-state-combinations";

    /**
     * The root nodes
     */
    private Node _windowStates = null;

    private Node _portletModes = null;

    private Node _combos = null;

    /**
     * A constructor, call the config root node. Call this with the document
     * element.
     * 
     * @param root
     *            The root node
     */
    public ConfigUtil(Node root) {
        // Only direct children of the root are searched, so a render-state-machine element nested
        // deeper is not found.
        NodeList children = root.getChildNodes();

        // Each missing section stops the lookup early and leaves that field and all later ones
        // null; isValid then reports false rather than the constructor throwing.
        Node renderStateMachine = findNode(children, RENDER_STATE_MACHINE);

        if (renderStateMachine == null) {
            // error!
            return;
        }

        children = renderStateMachine.getChildNodes();

        // The three sections must be direct children of render-state-machine; their order in the
        // file does not matter because each lookup scans the whole child list.
        _windowStates = findNode(children, WINDOW_STATES);

        if (_windowStates == null) {
            // error!
            return;
        }

        _portletModes = findNode(children, PORTLET_MODES);

        if (_portletModes == null) {
            // error!
            return;
        }

        _combos = findNode(children, MODE_STATE_COMBOS);
        if (_combos == null) {
            // error!
            return;
        }
    }

    /**
     * Return the branch of the document tree with supported WindowStates,
     * 
     * @return the supported WindowStates node
     */
    public Node getWindowStates() {
        return _windowStates;
    }

    /**
     * Return the branch of the document tree with supported PortletModes,
     * 
     * @return the supported PortletModes node
     */
    public Node getPortletModes() {
        return _portletModes;
    }

    /**
     * Return valid combinations of mode and state
     * 
     * @return combination node
     */
    public Node getStateModeCombos() {
        return _combos;
    }

    /**
     * Check if this is valid. It needs valid modes, states and combos of each..
     * 
     * @return true if valid, false if not valid
     */
    public boolean isValid() {
        // Because the constructor stops at the first missing section, any null field here means
        // the document lacks that section or one before it.
        return ((_windowStates != null) && (_portletModes != null) && (_combos != null));
    }

    /**
     * Returns the first element child with the given tag name, or null when none matches; text,
     * comment and later duplicate elements are ignored.
     */
    private Node findNode(NodeList children, String name) {
        int length = children.getLength();
        Node retval = null;

        // loop over the nodes and return the first element with the given name
        for (int x = 0; x < length; x++) {
            Node current = children.item(x);

            if (current.getNodeType() == Node.ELEMENT_NODE
                    && name.equals(current.getNodeName())) {
                retval = current;
                break;
            }
        }

        return retval;
    }
}
