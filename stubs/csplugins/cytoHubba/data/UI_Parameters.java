// Stand-in for the plug-in's class, which no registry serves, written from how HubbaMccRunner calls it.
package csplugins.cytoHubba.data;

import org.cytoscape.model.CyNetwork;

public class UI_Parameters {
    public static CyNetwork target_network;
}
