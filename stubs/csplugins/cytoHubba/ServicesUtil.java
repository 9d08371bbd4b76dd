// Stand-in for the plug-in's class, which no registry serves, written from how HubbaMccRunner calls it.
package csplugins.cytoHubba;

import org.cytoscape.application.CyApplicationManager;

public class ServicesUtil {
    public static CyApplicationManager cyApplicationManagerServiceRef;
}
