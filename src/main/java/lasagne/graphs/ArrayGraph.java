/*
 * Loads an NDE graph into offset arrays and runs breadth-first searches over them. readFile must
 * succeed first: it sets n, m, start and adj, which the searches only read. bfs is the one
 * traversal; visit runs it once, and exportLargestCC runs it from every unreached node over one
 * shared dist array. Read errors return false, and running out of memory returns null.
 */
package lasagne.graphs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import lasagne.utilities.PairArray;

/**
 * A graph read from a NDE file and kept in arrays: the neighbours of node u are
 * adj[start[u]] ... adj[start[u+1]-1].
 */
public class ArrayGraph {
	
	private int n;
	/**
	 * Counts edge lines, not adjacency entries; an undirected graph holds 2m entries in adj.
	 */
	private int m;
	private boolean oriented;
	private boolean weighted;
	/**
	 * Holds n+1 offsets; start[n] is the degree sum and also the length of adj.
	 */
	private int[] start;
	private int[] adj;
	
	public int getN() {
		return n;
	}
	
	public int getM() {
		return m;
	}
	
	public boolean isOriented() {
		return oriented;
	}
	
	public boolean isWeighted() {
		return weighted;
	}
	
	/**
	 * Reads n, then n lines "i d" (node and degree), then one line "u v" per edge, or
	 * "u v w" for a weighted one. Degrees adding up to the number of edge lines make the
	 * graph oriented, to twice that number undirected.
	 */
	public boolean readFile(String path) {
		try(BufferedReader in = new BufferedReader(new FileReader(path))) {
			// A missing line makes readLine return null and trim throw, which the catch turns into
			// false.
			n = Integer.parseInt(in.readLine().trim());
			start = new int[n+1];
			for(int i=0; i<n; i++) {
				String[] t = in.readLine().trim().split("\\s+");
				// Each degree goes one slot to the right so the prefix sum below turns start[u]
				// into u's first offset: degrees 1, 2, 1 give {0,1,2,1}, then {0,1,3,4}.
				start[Integer.parseInt(t[0])+1] = Integer.parseInt(t[1]);
			}
			for(int i=0; i<n; i++) start[i+1] += start[i];
			// Either way there are no more edge lines than the degrees add up to.
			int[] eu = new int[start[n]];
			int[] ev = new int[start[n]];
			m = 0;
			weighted = false;
			String line;
			// Blank lines are skipped, and more edge lines than start[n] overflow eu and fail the
			// read. A third field on any line marks the whole graph weighted, but the weight is
			// dropped.
			while((line = in.readLine())!=null) {
				if(line.isBlank()) continue;
				String[] t = line.trim().split("\\s+");
				eu[m] = Integer.parseInt(t[0]);
				ev[m] = Integer.parseInt(t[1]);
				if(t.length>2) weighted = true;
				m++;
			}
			// Because the undirected case is tested first, a graph with no edge lines and all
			// degrees zero is taken as undirected.
			if(2L*m==start[n]) oriented = false;
			else if(m==start[n]) oriented = true;
			else throw new IOException("degrees add up to "+start[n]+" for "+m+" edge lines");
			int[] pos = Arrays.copyOf(start, n);
			adj = new int[start[n]];
			for(int e=0; e<m; e++) {
				add(pos, eu[e], ev[e]);
				if(!oriented) add(pos, ev[e], eu[e]);
			}
			return true;
		} catch(IOException | RuntimeException e) {
			System.err.println("Cannot read NDE file "+path+": "+e);
			return false;
		}
	}
	
	private void add(int[] pos, int u, int v) throws IOException {
		// Keeps a node from spilling into the next node's slice; with the sum check above, every
		// slice ends exactly full.
		if(pos[u]==start[u+1]) throw new IOException("node "+u+" has more edges than its degree");
		adj[pos[u]++] = v;
	}
	
	/**
	 * A BFS from u: the first array holds the distances (Integer.MAX_VALUE where u can't
	 * reach), the second the BFS parents (-1 for u and for unreached nodes).
	 */
	public PairArray visit(int u) {
		try {
			int[] dist = new int[n];
			int[] parent = new int[n];
			Arrays.fill(dist, Integer.MAX_VALUE);
			Arrays.fill(parent, -1);
			bfs(u, dist, parent, new int[n]);
			return new PairArray(dist, parent);
		} catch(OutOfMemoryError ome) {
			return null;
		}
	}
	
	/**
	 * Visits the nodes that s reaches and dist still marks unreached; they are left in
	 * queue, and their number is returned.
	 */
	private int bfs(int s, int[] dist, int[] parent, int[] queue) {
		dist[s] = 0;
		queue[0] = s;
		int tail = 1;
		for(int head=0; head<tail; head++) {
			int x = queue[head];
			for(int i=start[x]; i<start[x+1]; i++) {
				int y = adj[i];
				// Marking on enqueue puts each node in the queue once, so tail never passes n.
				if(dist[y]==Integer.MAX_VALUE) {
					dist[y] = dist[x]+1;
					parent[y] = x;
					queue[tail++] = y;
				}
			}
		}
		return tail;
	}
	
	/**
	 * Writes the largest connected component (the one with the smallest node where sizes tie)
	 * to fn, its nodes numbered 0 ... k-1 in their old order; returns the number of components
	 * and the size of the largest.
	 */
	public int[] exportLargestCC(String fn) {
		try {
			int[] dist = new int[n];
			int[] parent = new int[n];
			int[] queue = new int[n];
			int[] cc = new int[n];
			Arrays.fill(dist, Integer.MAX_VALUE);
			int count = 0, best = 0, size = 0;
			for(int s=0; s<n; s++) {
				// dist is shared across sources, so each node is visited once over the whole loop.
				if(dist[s]<Integer.MAX_VALUE) continue;
				int k = bfs(s, dist, parent, queue);
				for(int j=0; j<k; j++) cc[queue[j]] = count;
				// Strict comparison keeps the earliest component, the one with the lowest smallest
				// node, when sizes tie.
				if(k>size) {
					best = count;
					size = k;
				}
				count++;
			}
			int[] id = queue;
			for(int v=0, k=0; v<n; v++) id[v] = cc[v]==best ? k++ : -1;
			try(PrintWriter out = new PrintWriter(fn)) {
				out.println(size);
				for(int v=0; v<n; v++) {
					// The full original degree is written; in an undirected graph every neighbour
					// lies in the same component.
					if(id[v]>=0) out.println(id[v]+" "+(start[v+1]-start[v]));
				}
				for(int v=0; v<n; v++) {
					for(int i=start[v]; i<start[v+1]; i++) {
						// The test v<adj[i] writes each undirected edge once, from its lower end.
						if(id[v]>=0 && v<adj[i]) out.println(id[v]+" "+id[adj[i]]);
					}
				}
			}
			return new int[] {count, size};
		} catch(OutOfMemoryError ome) {
			return null;
		} catch(IOException e) {
			System.err.println("Cannot write "+fn+": "+e);
			return null;
		}
	}
}
