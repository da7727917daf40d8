/*
 * Finds a lower bound on the diameter with two chained double sweeps: the first starts at a random
 * node, and the midpoint of the path it finds starts the second. Both sweeps raise the one shared
 * entry of lb.
 */
package lasagne.methods;

import lasagne.graphs.ArrayGraph;
import lasagne.utilities.PairArray;

/**
 * The 4-sweep: a double sweep from a random node, then another from the middle of the path
 * the first one found.
 */
public class FourSweep {
	
	/**
	 * Index 0 of the result is a lower bound on the diameter of the random node's component.
	 */
	public static long[] run(ArrayGraph g) {
		long[] lb = new long[1];
		int r1 = (int) (Math.random()*g.getN());
		int r2 = doubleSweep(g, r1, lb);
		doubleSweep(g, r2, lb);
		return lb;
	}
	
	/**
	 * A BFS from r to a farthest node a, then one from a to a farthest node b: raises lb[0] to
	 * the eccentricity of a and returns the node halfway along the BFS path from a to b.
	 */
	private static int doubleSweep(ArrayGraph g, int r, long[] lb) {
		int a = farthest(g.visit(r).getFirstArray());
		PairArray p = g.visit(a);
		int b = farthest(p.getFirstArray());
		int ecc = p.getFirstArray()[b];
		if(ecc>lb[0]) lb[0] = ecc;
		int mid = b;
		// Each parent step moves one node closer to a; with ecc 5, two steps leave mid at distance
		// 3 from a.
		for(int i=0; i<ecc/2; i++) mid = p.getSecondArray()[mid];
		return mid;
	}
	
	/**
	 * A reached node of largest distance; unreached nodes are left out.
	 */
	static int farthest(int[] dist) {
		int f = -1;
		for(int v=0; v<dist.length; v++) {
			// Strict comparison keeps the lowest index among equal distances.
			if(dist[v]<Integer.MAX_VALUE && (f<0 || dist[v]>dist[f])) f = v;
		}
		return f;
	}
}
