/*
 * The bounds tighten together: each level's BFSes can raise lb, and finishing level i lowers ub to
 * 2(i-1), so nodes above that level are never searched once lb passes it.
 */
package lasagne.methods;

import lasagne.graphs.ArrayGraph;
import lasagne.utilities.PairArray;

/**
 * iFUB: the exact diameter of a component by BFSes from the levels of a BFS from u, the
 * farthest level first, until the lower bound meets the upper bound.
 */
public class IFub {
	
	/**
	 * Returns the diameter of u's component, the upper bound when it stopped and the number of
	 * BFSes run; null where a BFS runs out of memory.
	 */
	public long[] run(ArrayGraph g, int u) {
		PairArray p = g.visit(u);
		if(p==null) return null;
		int[] d = p.getFirstArray();
		long lb = d[FourSweep.farthest(d)];
		// Any two nodes are within ecc(u) of u, so no pair is farther apart than twice that.
		long ub = 2*lb;
		long bfs = 1;
		for(int i=(int) lb; i>0 && lb<ub; i--) {
			// A BFS from every node at distance i from u
			for(int x=0; x<d.length; x++) {
				if(d[x]!=i) continue;
				PairArray px = g.visit(x);
				if(px==null) return null;
				bfs++;
				int[] dx = px.getFirstArray();
				lb = Math.max(lb, dx[FourSweep.farthest(dx)]);
			}
			// No pair of nodes that are both nearer to u than level i lies farther apart.
			if(lb>2*(i-1)) break;
			ub = 2*(i-1);
		}
		return new long[] {lb, ub, bfs};
	}
}
