// Stand-in for the network host's API type, which no registry serves; it holds only the members that are called.
package org.cytoscape.model;

import java.util.List;

public interface CyNetwork extends CyIdentifiable {
    List<CyNode> getNodeList();
}
