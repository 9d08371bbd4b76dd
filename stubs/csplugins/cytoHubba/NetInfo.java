// Stand-in for the plug-in's class, which no registry serves, written from how HubbaMccRunner calls it.
package csplugins.cytoHubba;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.cytoscape.model.CyNode;

public class NetInfo {
    // Element 0 holds the MCC score of each node, keyed by its SUID as an int.
    public List<Map<Integer, Double>> score_map = new Vector<>();

    public NetInfo() {
        Map<Integer, Double> scores = new HashMap<>();
        for (CyNode node : ServicesUtil.cyApplicationManagerServiceRef.getCurrentNetwork().getNodeList()) {
            scores.put(node.getSUID().intValue(), 0.0d);
        }
        score_map.add(scores);
    }
}
