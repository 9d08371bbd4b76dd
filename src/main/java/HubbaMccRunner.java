/*
 * Computes cytoHubba MCC scores for a graph given as tab-separated node and edge files, without a
 * running Cytoscape, and writes one score per node to a third file. main gives each node SUID a
 * 0-based index and builds sorted, deduplicated undirected adjacency sets. Nodes, edges, the
 * network and the application manager are dynamic proxies that answer only the calls their
 * handlers list and throw UnsupportedOperationException for anything else. These stubs go into the
 * static ServicesUtil and UI_Parameters fields before MCC runs. Scores are then read back from
 * NetInfo's score_map by 1-based node index.
 */
import csplugins.cytoHubba.MCC;
import csplugins.cytoHubba.NetInfo;
import csplugins.cytoHubba.ServicesUtil;
import csplugins.cytoHubba.data.UI_Parameters;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.cytoscape.application.CyApplicationManager;
import org.cytoscape.model.CyEdge;
import org.cytoscape.model.CyIdentifiable;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.model.CyRow;
import org.cytoscape.model.CyTable;

public final class HubbaMccRunner {
    // Minimal dynamic stub: identity-based Object methods, everything else goes to the handler.
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // hashCode, equals and toString are matched by name alone and never reach the handler, so
        // every stub gets identity equality without each handler having to handle them.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a)->{
            if (m.getName().equals("hashCode")) return System.identityHashCode(p);
            if (m.getName().equals("equals")) return p == a[0];
            if (m.getName().equals("toString")) return type.getSimpleName();
            return handler.invoke(p, m, a);
        });
    }

    public static void main(String[] arguments) throws Exception {
        if (arguments.length != 4) throw new IllegalArgumentException("Expected nodes.tsv edges.tsv scores.tsv ownerPID");
        // An unknown PID gives an empty Optional, and main then returns without reading input or
        // writing the scores file.
        Optional<ProcessHandle> owner = ProcessHandle.of(Long.parseLong(arguments[3]));
        if (owner.isEmpty()) return;
        // Exit once the owning process is gone.
        owner.ifPresent(process -> {
            Thread watcher = new Thread(()->{
                while (process.isAlive()) {
                    try { Thread.sleep(500); }
                    catch (InterruptedException exception) { return; }
                }
                // Exit code 130 signals that the owner vanished; the daemon flag keeps this thread
                // from holding the JVM open once main finishes normally.
                System.exit(130);
            }, "bioj-parent-watch");
            watcher.setDaemon(true);
            watcher.start();
        });
        List<Long> suids = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(arguments[0]), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) suids.add(Long.parseLong(line));
        }
        // Duplicates are rejected because indices.put would overwrite the earlier position and
        // leave one node unreachable from the edge file.
        if (suids.isEmpty() || new HashSet<>(suids).size() != suids.size()) {
            throw new IllegalArgumentException("Node SUIDs must be nonempty and unique");
        }
        Map<Long, Integer> indices = new HashMap<>();
        List<CyNode> nodes = new ArrayList<>();
        Vector<List<Integer>> neighborIndices = new Vector<>();
        List<Set<Integer>> neighbors = new ArrayList<>();
        for (int i=0; i<suids.size(); i++) {
            // Stub SUIDs are the file position plus one, not the input SUID, so the third listed
            // node gets SUID 3 and index 2, and getNode can index by SUID minus one.
            long suid = i + 1L;
            indices.put(suids.get(i), i);
            nodes.add(proxy(CyNode.class, (p, m, a)->{
                if (m.getName().equals("getSUID")) return suid;
                throw new UnsupportedOperationException(m.toString());
            }));
            neighbors.add(new TreeSet<>());
        }
        List<CyEdge> edges = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(arguments[1]), StandardCharsets.UTF_8)) {
            if (line.isBlank()) continue;
            // Extra columns are ignored; a line with fewer than two fields throws
            // ArrayIndexOutOfBoundsException.
            String[] fields = line.split("\t");
            Integer source = indices.get(Long.parseLong(fields[0]));
            Integer target = indices.get(Long.parseLong(fields[1]));
            if (source == null || target == null) {
                throw new IllegalArgumentException("Edge endpoint absent from node table");
            }
            // Skip self-loops and duplicate undirected edges.
            if (!source.equals(target) && neighbors.get(source).add(target)) {
                neighbors.get(target).add(source);
                // Edge SUIDs continue after the node SUIDs: with three nodes, the first kept edge
                // gets 4 and the next gets 5.
                long suid = nodes.size() + edges.size() + 1L;
                edges.add(proxy(CyEdge.class, (p, m, a)->{
                    return switch (m.getName()) {
                        case "getSUID" -> suid;
                        case "getSource" -> nodes.get(source);
                        case "getTarget" -> nodes.get(target);
                        case "isDirected" -> false;
                        default -> throw new UnsupportedOperationException(m.toString());
                    };
                }));
            }
        }
        // Adjacency lists with 1-based node indices.
        for (Set<Integer> matrixRow : neighbors) {
            List<Integer> row = new ArrayList<>();
            // Shifts to the 1-based numbering used by the stub SUIDs, so neighbors {0, 2} become
            // [1, 3].
            for (Integer neighbor : matrixRow) row.add(neighbor + 1);
            neighborIndices.add(row);
        }

        CyTable table = proxy(CyTable.class, (p,m,a)->{
            // getColumn returns null whatever column name is asked for.
            if (m.getName().equals("getColumn")) return null;
            throw new UnsupportedOperationException(m.toString());
        });
        CyNetwork network = proxy(CyNetwork.class, (p,m,a)->{
            return switch (m.getName()) {
                case "getSUID" -> 0L;
                case "getNodeCount" -> nodes.size();
                case "getEdgeCount" -> edges.size();
                case "getNodeList" -> nodes;
                case "getEdgeList" -> edges;
                case "getNode" -> nodes.get(Math.toIntExact((Long)a[0]) - 1);
                case "getDefaultEdgeTable" -> table;
                case "getRow" -> {
                    // A row answers only get("name"), giving "SUID:" plus the stub SUID, such as
                    // "SUID:4" for the first edge of a three-node graph.
                    String name = "SUID:" + ((CyIdentifiable)a[0]).getSUID();
                    yield proxy(CyRow.class, (rp,rm,ra)->{
                        if (rm.getName().equals("get") && ra[0].equals("name")) return name;
                        throw new UnsupportedOperationException(rm.toString());
                    });
                }
                default -> throw new UnsupportedOperationException(m.toString());
            };
        });
        // These static assignments must come before MCC is constructed, because the stubs are only
        // visible to MCC through these fields.
        ServicesUtil.cyApplicationManagerServiceRef = proxy(CyApplicationManager.class, (p,m,a)->{
            if (m.getName().equals("getCurrentNetwork")) return network;
            if (m.getName().equals("getCurrentNetworkView")) return null;
            throw new UnsupportedOperationException(m.toString());
        });
        UI_Parameters.target_network = network;

        NetInfo info = new NetInfo();
        // MCC is skipped when no edges remain, whether the edge file is blank or holds only
        // self-loops.
        if (!edges.isEmpty()) new MCC(info, neighborIndices, 1.0d).getAllMaximalCliques();
        try (PrintWriter output = new PrintWriter(Files.newBufferedWriter(Path.of(arguments[2]), StandardCharsets.UTF_8))) {
            output.println("SUID\tcytoHubba_MCC");
            for (int index=0; index<suids.size(); index++) {
                // Map key index + 1 matches the 1-based adjacency numbering; a missing key yields
                // null, and the unboxing throws NullPointerException.
                double value = (Double) ((Map<?, ?>) info.score_map.get(0)).get(index + 1);
                if (!Double.isFinite(value)) throw new IllegalStateException("cytoHubba produced nonfinite MCC scores");
                // Rows go out in node-file order, each carrying the original input SUID rather
                // than the stub SUID.
                output.println(suids.get(index) + "\t" + Double.toString(value));
            }
        }
    }
}
