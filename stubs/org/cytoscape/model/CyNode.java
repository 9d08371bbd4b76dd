// Stand-in for the network host's API type, which no registry serves; it holds only the members that are called.
package org.cytoscape.model;

public interface CyNode extends CyIdentifiable {
}
