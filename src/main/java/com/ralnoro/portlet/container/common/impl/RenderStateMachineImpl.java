package com.ralnoro.portlet.container.common.impl;

import com.ralnoro.portlet.container.runtime.extensions.RenderStateMachine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.web.context.ServletContextAware;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class to load configuration from configFile. Search the supported mode and state combinations across the portlet.
 */
public class RenderStateMachineImpl implements RenderStateMachine, ServletContextAware {

    /**
     * Node names in xml file.
     */
    private final static String WINDOW_STATE = "window-state";

    /**
     * Used both for supported modes and for the mode elements inside the combinations section.
     */
    private final static String PORTLET_MODE = "portlet-mode";

    /**
     * Map supported window states.
     * _supportedWindowStatesMap key is Object (either String or WindowState), value is the matching WindowState
     * _supportedPortletModesMap key is Object (either String or PortletMode), value is the matching PortletMode
     * _supportedWindowStates states' strings
     * _supportedPortletModes modes' strings
     * _modeStateCombos map from portlet mode to supported window states
     */
    private Map<Object, WindowState> _supportedWindowStatesMap = new HashMap<Object, WindowState>();

    private Map<Object, PortletMode> _supportedPortletModesMap = new HashMap<Object, PortletMode>();

    /**
     * Only add, never remove modes or states.
     */
    private List<String> _supportedWindowStates = new ArrayList<String>();

    private List<String> _supportedPortletModes = new ArrayList<String>();

    private Map<PortletMode, List<WindowState>> _modeStateCombos = new HashMap<PortletMode, List<WindowState>>();

    /**
     * Name of the configuration file.
     */
    private String _configFile;

    /**
     * Servlet context that deploys the portlet container web application.
     */
    private ServletContext _servletContext;

    /**
     * Set config file name (configuration meta file)
     * 
     * @param configFile the configuration file 
     */
    public void setConfigFile(String configFile) {
        _configFile = configFile;
    }

    /**
     * Read the configuration file as a resource of the servlet context and build the supported window states,
     * portlet modes and their valid combinations from it.
     */
    public void init() {
        // The path is resolved against the servlet context, so setServletContext and setConfigFile
        // must both run before init.
        InputStream configIn = _servletContext.getResourceAsStream(_configFile);

        if (configIn == null) {
            throw new IllegalArgumentException(_configFile + " not found");
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false);

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document configDocument = builder.parse(configIn);

            Element root = configDocument.getDocumentElement();

            // configUtil locates the sections below the document root
            ConfigUtil config = new ConfigUtil(root);

            // These run before the validity check, so a missing section passes a null node to a
            // builder, which then throws on getChildNodes; either way the exception lands in the
            // catch below, which reports it to the caller.
            buildSupportedWindowStates(config.getWindowStates());
            buildSupportedPortletModes(config.getPortletModes());
            // Combinations are built last because they look up modes and states in the maps filled
            // by the two calls above; a name not declared there is dropped.
            buildCombos(config.getStateModeCombos());

            if (!config.isValid()) {
                // This exception is caught just below and reported to the caller of init.
                throw new IllegalArgumentException(_configFile + " is not valid");
            }

        } catch (Exception e) {
            // This is a configuration problem, comprehensive checking of config file is needed
            throw new IllegalArgumentException(_configFile + " could not be loaded", e);
        } finally {
            try {
                configIn.close();
            } catch (IOException e) {
                // the configuration is read; a failed close changes nothing
            }
        }
    }

    @Override
    public boolean isCombinationValid(PortletMode mode, WindowState state) {
        boolean retval = false;

        // A mode with no combination entry, or one whose listed states were all unsupported, makes
        // every state invalid for it.
        List<WindowState> windowStates = _modeStateCombos.get(mode);

        if (windowStates != null) {
            retval = windowStates.contains(state);
        }

        return retval;
    }

    @Override
    public boolean isPortletModeSupported(PortletMode mode) {
        // The map holds both PortletMode and String keys, so this matches a mode declared in the
        // file even if the mode object is new.
        return _supportedPortletModesMap.containsKey(mode);
    }

    public boolean isWindowStateSupported(WindowState state) {
        return _supportedWindowStatesMap.containsKey(state);
    }

    @Override
    public List<String> getSupportedWindowStates() {
        // The live internal list is returned, so callers share it with this object.
        return _supportedWindowStates;
    }

    @Override
    public List<String> getSupportedPortletModes() {
        return _supportedPortletModes;
    }

    private void buildSupportedWindowStates(Node root) {
        NodeList children = root.getChildNodes();
        int size = children.getLength();

        for (int x = 0; x < size; x++) { // iterate through all states
            Node current = children.item(x);
            if (current.getNodeType() == Node.ELEMENT_NODE && WINDOW_STATE.equals(current.getNodeName())) {
                WindowState ws = buildWindowState(current);
                if (ws != null) {
                    // Each state is stored under both its string and its object so lookups by
                    // either form succeed; a duplicate name replaces the map entries but adds a
                    // second list entry.
                    _supportedWindowStatesMap.put(ws.toString(), ws);
                    _supportedWindowStatesMap.put(ws, ws);
                    _supportedWindowStates.add(ws.toString());
                }
            }
        }
    }

    /**
     * Build a window state from the name attribute of an xml node
     * 
     * @param element window-state node
     * @return the window state, or null if the node has no name attribute
     */
    private WindowState buildWindowState(Node element) {
        Node nameAttr = element.getAttributes().getNamedItem("name"); //$NON-NLS-1$

        WindowState retval = null;

        if (nameAttr != null) {
            // Names are lower-cased here, and buildCombination lower-cases the names it looks up,
            // so a combination entry in a different case still matches.
            retval = new WindowState(nameAttr.getNodeValue().toLowerCase());
        }
        return retval;
    }

    private void buildSupportedPortletModes(Node root) {
        NodeList children = root.getChildNodes();
        int size = children.getLength();

        for (int x = 0; x < size; x++) { // iterate through all modes
            Node current = children.item(x);
            if (current.getNodeType() == Node.ELEMENT_NODE && PORTLET_MODE.equals(current.getNodeName())) {
                PortletMode pm = buildPortletMode(current);
                if (pm != null) {
                    // Same dual keying as for window states: string and object both map to the
                    // mode.
                    _supportedPortletModesMap.put(pm.toString(), pm);
                    _supportedPortletModesMap.put(pm, pm);
                    _supportedPortletModes.add(pm.toString());
                }
            }
        }
    }

    /**
     * Build a portlet mode from the name attribute of an xml node
     * 
     * @param element portlet-mode node
     * @return the portlet mode, or null if the node has no name attribute
     */
    private PortletMode buildPortletMode(Node element) {
        Node nameAttr = element.getAttributes().getNamedItem("name"); //$NON-NLS-1$

        PortletMode retval = null;

        if (nameAttr != null) {
            retval = new PortletMode(nameAttr.getNodeValue().toLowerCase());
        }
        return retval;
    }

    private void buildCombos(Node root) {
        NodeList children = root.getChildNodes();
        int size = children.getLength();

        for (int x = 0; x < size; x++) { // iterate through all modes
            Node current = children.item(x);
            if (current.getNodeType() == Node.ELEMENT_NODE && PORTLET_MODE.equals(current.getNodeName())) {
                buildCombination(current);
            }
        }
    }

    /**
     * For a mode, build its combination of window states
     * 
     * @param element xml root node
     */
    private void buildCombination(Node element) {
        Node nameAttr = element.getAttributes().getNamedItem("name"); //$NON-NLS-1$

        // Return if the node and its state aren't valid
        if (nameAttr == null) {
            return;
        }

        // Only modes already declared as supported are accepted; unknown names are skipped
        // silently.
        PortletMode mode = _supportedPortletModesMap.get(nameAttr.getNodeValue().toLowerCase());

        if (mode == null) {
            return;
        }

        List<WindowState> windowStates = new ArrayList<WindowState>();

        NodeList children = element.getChildNodes();

        if (children == null) {
            return;
        }

        int size = children.getLength();

        for (int x = 0; x < size; x++) {
            Node current = children.item(x);

            // Only window-state elements are considered
            if (current.getNodeType() != Node.ELEMENT_NODE || !WINDOW_STATE.equals(current.getNodeName())) {
                continue;
            }

            nameAttr = current.getAttributes().getNamedItem("name"); //$NON-NLS-1$

            if (nameAttr == null) {
                continue;
            }

            // States not declared as supported are skipped, so a combination can only contain
            // supported states.
            WindowState ws = _supportedWindowStatesMap.get(nameAttr.getNodeValue().toLowerCase());

            if (ws == null) {
                continue;
            }
            windowStates.add(ws);
        }

        // An empty list is not stored, which leaves the mode with no valid combination at all.
        if (windowStates.size() > 0) {
            // A later portlet-mode element with the same name replaces the earlier list rather
            // than merging with it.
            _modeStateCombos.put(mode, windowStates);
        }
    }

    public void setServletContext(ServletContext servletContext) {
        _servletContext = servletContext;
    }

}
