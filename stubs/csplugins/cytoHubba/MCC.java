// Stand-in for the plug-in's class, which no registry serves, written from how HubbaMccRunner calls it.
package csplugins.cytoHubba;

import csplugins.cytoHubba.data.UI_Parameters;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.cytoscape.model.CyNode;
import org.jgrapht.Graph;
import org.jgrapht.alg.clique.PivotBronKerboschCliqueFinder;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.SimpleGraph;

public class MCC {
    private final NetInfo info;
    private final Vector<List<Integer>> neighborIndices;

    // The third argument is taken as the runner passes it; nothing says what it means.
    public MCC(NetInfo info, Vector<List<Integer>> neighborIndices, double unused) {
        this.info = info;
        this.neighborIndices = neighborIndices;
    }

    // Adds (|C|-1)! to the score of every node of every maximal clique C of two nodes or more.
    public void getAllMaximalCliques() {
        Graph<Integer, DefaultEdge> graph = new SimpleGraph<>(DefaultEdge.class);
        for (CyNode node : UI_Parameters.target_network.getNodeList()) graph.addVertex(node.getSUID().intValue());
        // Row r lists the 1-based neighbours of node r+1.
        for (int row=0; row<neighborIndices.size(); row++) {
            for (Integer neighbor : neighborIndices.get(row)) graph.addEdge(row + 1, neighbor);
        }
        Map<Integer, Double> scores = info.score_map.get(0);
        for (Set<Integer> clique : new PivotBronKerboschCliqueFinder<>(graph)) {
            if (clique.size() < 2) continue;
            // A double, so that a huge clique gives Infinity rather than a silent overflow.
            double factorial = 1.0d;
            for (int k=2; k<clique.size(); k++) factorial *= k;
            for (Integer node : clique) scores.merge(node, factorial, Double::sum);
        }
    }
}
